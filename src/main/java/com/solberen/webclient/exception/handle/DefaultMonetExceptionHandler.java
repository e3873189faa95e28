package com.solberen.webclient.exception.handle;

import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

/**
 * This is a default class that will be consulted if no other {@link ExceptionHandler} returns a valid response and it expects to handle a 200 - OK status
 */
public class DefaultMonetExceptionHandler extends AbstractMonetExceptionHandler {

    /**
     * This is the inverse of the base check: any status other than 200 throws. Per the class
     * contract, it is consulted after the status-specific handlers.
     */
    @Override
    public void handle(MonetHttpResponse response) throws MonetException {
        int statusCode = response.getStatusCode();
        if (statusCode() != statusCode) { // default behavior
            MonetException exception = super.createException(response);
            if (exception == null) { // exception not found, it means that we don't have a handle for the statuscode
                exception = getUnknownException(statusCode);
            }
            throw exception;
        }
    }

    /**
     * Builds the message with the numeric code, for example "Unknown status code(418) returned."
     */
    private MonetException getUnknownException(int statusCode) {
        return new MonetException(String.format("Unknown status code(%s) returned.", statusCode), "general.unknownStatusCodeException");
    }

    @Override
    public int statusCode() {
        return 200;
    }
}
