/*
 * Raises a ConflictException for status 409, using the messages read from the body, or a fixed
 * text and key when none can be read.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.exception.ConflictException;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.util.List;

/**
 * Exception handler for 409 response status
 */
public class ConflictExceptionHandler extends AbstractMonetExceptionHandler {

    @Override
    public int statusCode() {
        return 409;
    }

    @Override
    public MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessages = getErrorMessages(response);
        // The fixed text and general.conflictException key are used only when getErrorMessages
        // returns null.
        return errorMessages == null ? new ConflictException("Request conflict. The request was previously processed by the server", "general.conflictException") : new ConflictException(errorMessages);
    }

}
