/*
 * Raises a plain MonetException for status 404, carrying server error messages if the body has
 * them.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.util.List;

/**
 * Exception handler for 404 response status
 */
public class NotFoundExceptionHandler extends AbstractMonetExceptionHandler {

    @Override
    public int statusCode() {
        return 404;
    }

    @Override
    public MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessages = getErrorMessages(response);
        // When the body yields no messages, the general.not.found key and a fixed path text are
        // used instead.
        return errorMessages == null ? new MonetException("The given path could not be found on the server", "general.not.found") : new MonetException(errorMessages);
    }
}
