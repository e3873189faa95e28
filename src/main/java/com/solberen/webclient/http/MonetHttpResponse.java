package com.solberen.webclient.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Interface for an {@link MonetHttpResponse}
 *
 * <p/>
 * It provides an abstraction layer for HTTP responses, and it can be connected to different http implementations.
 */
public interface MonetHttpResponse {

    int getStatusCode();

    /**
     * The exception handlers allow a null result here and treat it as an empty body.
     */
    InputStream getContent() throws IOException;

    /**
     * Returns the response headers as a Map.
     *
     * @return the response headers
     */
    Map<String, String> getHeaders();


    /**
     * Consumes the response silently, this quietly discards the response body
     */
    void consumeQuietly();
}
