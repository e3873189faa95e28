/*
 * MonetException subtype for denied access, created empty, from a message and resource ID, or from
 * a list of error messages.
 */
package com.solberen.webclient.exception;

import com.solberen.webclient.domain.ErrorMessage;

import java.util.List;

public class AccessDeniedException extends MonetException {

    public AccessDeniedException() {
    }

    public AccessDeniedException(String message, String resourceID) {
        super(message, resourceID);
    }

    public AccessDeniedException(List<ErrorMessage> errorMessages) {
        super(errorMessages);
    }

}
