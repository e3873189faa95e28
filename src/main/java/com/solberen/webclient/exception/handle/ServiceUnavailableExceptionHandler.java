/*
 * Raises a ServiceUnavailableException for status 503, from the body's error messages or a fixed
 * fallback text and key.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.exception.ServiceUnavailableException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.util.List;

/**
 * Exception handler for 503 response status
 */
public class ServiceUnavailableExceptionHandler extends AbstractMonetExceptionHandler {

    @Override
    protected int statusCode() {
        return 503;
    }

    @Override
    public MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessages = getErrorMessages(response);
        // Null from getErrorMessages selects the fixed text and
        // general.exception.service.unavailable key, so the result is never null.
        return errorMessages == null ? new ServiceUnavailableException("Service Unavailable. The server not respond.", "general.exception.service.unavailable") : new ServiceUnavailableException(errorMessages);
    }
}
