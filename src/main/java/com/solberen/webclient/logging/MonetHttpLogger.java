package com.solberen.webclient.logging;

import java.io.IOException;

/**
 * Receives the HTTP traffic of a client while its logging is enabled (see
 * AbstractMonetHttpClient#getLoggers).
 */
public interface MonetHttpLogger {

    /**
     * Called before the request is sent.
     */
    void logRequest(MonetRequestData requestData) throws IOException;

    /**
     * Called once the response body has been read.
     */
    void logResponse(MonetResponseData responseData) throws IOException;

    /**
     * Called when the exchange ends, also when it failed: then responseData is null, and
     * requestData too if the request could not be read.
     */
    void logTotalRequest(MonetRequestData requestData, MonetResponseData responseData);
}
