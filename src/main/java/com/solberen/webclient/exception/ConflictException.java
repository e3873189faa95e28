/*
 * MonetException subtype for a conflict, built empty, from a message with resource ID, or from a
 * list of error messages.
 */
package com.solberen.webclient.exception;

import com.solberen.webclient.domain.ErrorMessage;

import java.util.List;

public class ConflictException extends MonetException {

    public ConflictException() {
    }

    public ConflictException(String message, String resourceID) {
        super(message, resourceID);
    }

    public ConflictException(List<ErrorMessage> errorMessages) {
        super(errorMessages);
    }

}
