/*
 * Raises a plain MonetException for status 412, from the body's error messages or a fixed
 * fallback.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.util.List;

/**
 * Exception handler for 412 response status
 */
public class PreconditionsFailedExceptionHandler extends AbstractMonetExceptionHandler {

    @Override
    public int statusCode() {
        return 412;
    }

    @Override
    public MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessages = getErrorMessages(response);
        // The general.preconditionsFailedException key applies only when no messages could be
        // read, so this never returns null.
        return errorMessages == null ? new MonetException("Preconditions failed error.", "general.preconditionsFailedException") : new MonetException(errorMessages);
    }
}
