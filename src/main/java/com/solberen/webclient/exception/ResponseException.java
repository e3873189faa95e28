/*
 * Adds nothing to MonetException; only its implicit no-argument constructor exists.
 */
package com.solberen.webclient.exception;

public class ResponseException extends MonetException {

}
