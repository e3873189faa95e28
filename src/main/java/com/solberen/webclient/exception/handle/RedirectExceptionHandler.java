/*
 * Raises a RedirectException for 301 and 302 responses, carrying the Location header as the target
 * and marking the redirect permanent or temporary. It replaces the base single-status check and
 * does not read the response body.
 */
package com.solberen.webclient.exception.handle;

import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.exception.RedirectException;
import com.solberen.webclient.http.MonetHttpResponse;
import com.solberen.webclient.http.MonetHttpStatus;

import java.net.HttpURLConnection;

/**
 * Exception handler for 301 and 302 response status
 */
public class RedirectExceptionHandler extends AbstractMonetExceptionHandler {

    /**
     * Matches two codes through MonetHttpStatus.isRedirect, so the base statusCode() value plays
     * no part here.
     */
    @Override
    public void handle(MonetHttpResponse response) throws MonetException {
        if (MonetHttpStatus.isRedirect(response.getStatusCode())) {
            // createException always returns a new exception, so every matching response throws.
            throw createException(response);
        }
    }

    @Override
    protected MonetException createException(MonetHttpResponse response) {
        int statusCode = response.getStatusCode();
        // If the headers map has no Location entry, get returns null and the exception carries a
        // null address.
        String redirectAddress = response.getHeaders().get("Location");
        // 301 gives PERMANENT; any other status reaching here, which through handle can only be
        // 302, gives TEMPORARY.
        return statusCode == HttpURLConnection.HTTP_MOVED_PERM ? new RedirectException(redirectAddress, RedirectException.RedirectExceptionType.PERMANENT) : new RedirectException(redirectAddress, RedirectException.RedirectExceptionType.TEMPORARY);
    }
}
