/*
 * Raises a plain MonetException, not a subclass, for status 500, with the body's error messages or
 * a fixed fallback.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.util.List;

/**
 * Exception handler for 500 response status
 */
public class InternalServerErrorExceptionHandler extends AbstractMonetExceptionHandler {

    @Override
    public int statusCode() {
        return 500;
    }

    @Override
    public MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessages = getErrorMessages(response);
        // Null from getErrorMessages selects the general.internalServerErrorException key; the
        // result is never null.
        return errorMessages == null ? new MonetException("Unexpected server error.", "general.internalServerErrorException") : new MonetException(errorMessages);
    }
}
