/*
 * Raises an UnauthorizedException for status 403, built from the body's error messages or a fixed
 * permission text, and in both cases tagged with the same resource key.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.exception.UnauthorizedException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.util.List;

/**
 * Exception handler for 403 response status
 */
public class UnauthorizedExceptionHandler extends AbstractMonetExceptionHandler {

    @Override
    public int statusCode() {
        return 403;
    }

    @Override
    public MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessages = getErrorMessages(response);
        UnauthorizedException exception;
        // Null means no messages were read, so the fixed text and key are passed to the
        // constructor directly.
        if (errorMessages == null) {
            exception = new UnauthorizedException("You don't have permission to perform this action.", "No.permission.to.access");
        } else {
            exception = new UnauthorizedException(errorMessages);
            // The list constructor is given no key, so the same No.permission.to.access key is set
            // afterwards to match the other branch.
            exception.setResourceID("No.permission.to.access");
        }
        return exception;
    }
}
