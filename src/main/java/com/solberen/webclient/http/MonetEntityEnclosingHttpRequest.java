package com.solberen.webclient.http;

import java.io.IOException;

/**
 * An abstraction over a Http request which encloses more data than a regular request
 */
public interface MonetEntityEnclosingHttpRequest extends MonetHttpRequest {
    /**
     * Gets the content of the http request
     * @return the content of the http request
     */
    byte[] getBody() throws IOException;

    /**
     * Sets content to the http request
     * @param payload the content to set to this request
     */
    void setBody(byte[] payload);
}
