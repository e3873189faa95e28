/*
 * Marker interface for typed CRUD request classes; it declares no methods.
 */
package com.solberen.webclient;

public interface MonetCrudRequest<Model> {

}
