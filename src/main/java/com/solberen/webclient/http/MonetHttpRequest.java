package com.solberen.webclient.http;

/**
 * Abstraction for an HTTP request.
 *
 * Each http implementation should create an abstraction layer over it implement this interface
 */
public interface MonetHttpRequest {
    /**
     * Sets an header to Http request
     * @param key name of the header
     * @param value value of the header
     */
    void addHeader(String key, String value);
}
