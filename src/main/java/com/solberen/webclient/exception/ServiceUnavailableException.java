/*
 * MonetException subtype for an unavailable service; its constructors forward an error list, or a
 * message with resource ID, to the base class.
 */
package com.solberen.webclient.exception;

import com.solberen.webclient.domain.ErrorMessage;

import java.util.List;

public class ServiceUnavailableException extends MonetException {

    public ServiceUnavailableException() {
    }

    public ServiceUnavailableException(List<ErrorMessage> errorMessages) {
        super(errorMessages);
    }

    public ServiceUnavailableException(String message, String resourceID) {
        super(message, resourceID);
    }

}
