/*
 * MonetException subtype for a bad request; its constructors pass a message with resource ID, or
 * an error list, to the base class.
 */
package com.solberen.webclient.exception;

import com.solberen.webclient.domain.ErrorMessage;

import java.util.List;

public class BadRequestException extends MonetException {

    public BadRequestException() {
    }

    public BadRequestException(String message, String resourceID) {
        super(message, resourceID);
    }

    public BadRequestException(List<ErrorMessage> errorMessages) {
        super(errorMessages);
    }

}
