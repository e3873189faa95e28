/*
 * Raises a BadRequestException for status 400, with the server's messages if the body yields any,
 * else a fixed text and key.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.exception.BadRequestException;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.util.List;

/**
 * Exception handler for 400 response status
 */
public class BadRequestExceptionHandler extends AbstractMonetExceptionHandler {

    @Override
    public int statusCode() {
        return 400;
    }

    @Override
    public MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessages = getErrorMessages(response);
        // Both branches build an exception, so this never returns null and handle throws on every
        // 400.
        return errorMessages == null ? new BadRequestException("Bad Request. The server not respond.", "general.badRequestException") : new BadRequestException(errorMessages);
    }
}
