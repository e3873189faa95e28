/*
 * MonetException subtype that records the name of the missing entity; the no-argument form leaves
 * it null.
 */
package com.solberen.webclient.exception;

public class EntityNotFoundException extends MonetException {

    private String entityName;

    public EntityNotFoundException() {
    }

    public EntityNotFoundException(String entityName) {
        this.entityName = entityName;
    }


    public String getEntityName() {
        return entityName;
    }

}
