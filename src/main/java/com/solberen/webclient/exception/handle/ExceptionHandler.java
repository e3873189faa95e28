package com.solberen.webclient.exception.handle;

import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

/**
 * An implementation either returns normally, letting the response through, or throws a
 * MonetException carrying server or default details.
 */
public interface ExceptionHandler {

    /**
     * Handle an http response.
     * If the handler can raise an exception it should do here.
     * The {@link MonetException}'s can carry the error details received from the server or only a default error message.
     * @param response the response received from a http call.
     * @throws MonetException raises an {@link MonetException} or one of its subclasses if needed.
     */
    void handle(MonetHttpResponse response) throws MonetException;

}
