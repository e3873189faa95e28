/*
 * MonetException subtype for unauthorized calls, built empty, from a message and resource ID, or
 * from a list of error messages.
 */
package com.solberen.webclient.exception;

import com.solberen.webclient.domain.ErrorMessage;

import java.util.List;

public class UnauthorizedException extends MonetException {

    public UnauthorizedException() {
    }

    public UnauthorizedException(String message, String resourceID) {
        super(message, resourceID);
    }

    public UnauthorizedException(List<ErrorMessage> errorMessages) {
        super(errorMessages);
    }

}
