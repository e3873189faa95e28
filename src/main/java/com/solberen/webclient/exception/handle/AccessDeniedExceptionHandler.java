/*
 * Raises an AccessDeniedException for status 401, carrying the server's error messages when the
 * body yields them, or a fixed message and key otherwise.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.exception.AccessDeniedException;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.util.List;

/**
 * Exception handler for 401 response status
 */
public class AccessDeniedExceptionHandler extends AbstractMonetExceptionHandler {

    @Override
    public int statusCode() {
        return 401;
    }

    @Override
    protected MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessage = getErrorMessages(response);
        // Null means the body gave no readable messages, so the fixed credentials text and
        // access.denied key are used; the result is never null.
        return errorMessage == null ? new AccessDeniedException("Access Denied. Check your credentials", "access.denied") : new AccessDeniedException(errorMessage);
    }
}
