/*
 * One reported error: an id, a time and the Resource whose texts describe it. The fields are
 * filled by setters, or the resource alone by the constructor.
 */
package com.solberen.webclient.domain;

import java.util.Date;

/**
 * One error the server reports in the "errorMessages" list of an error body.
 */
public class ErrorMessage {

    private String id;
    private Date date;
    private Resource resource;

    public ErrorMessage() {
    }

    public ErrorMessage(Resource resource) {
        this.resource = resource;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
