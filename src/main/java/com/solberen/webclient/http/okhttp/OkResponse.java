/*
 * Holds what OkClient.execute extracted from an OkHttp response: the status code, one value per
 * header name, and a stream over the already-read body, gzip-decoded when the response said so.
 */
package com.solberen.webclient.http.okhttp;

import com.solberen.webclient.http.MonetHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class OkResponse implements MonetHttpResponse {
    private Map<String, String> headers = new HashMap<String, String>();
    private final int statusCode;
    private InputStream content;


    public OkResponse(int responseCode, InputStream in, Map<String, String> headers) {
        this.statusCode = responseCode;
        this.content = in;
        this.headers = headers;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public InputStream getContent() throws IOException {
        // Returns the same stream on each call, so the body can be read through only once.
        return content;
    }

    @Override
    public void consumeQuietly() {
        // Closes the stream, ignoring any error from closing.
        IOUtils.closeQuietly(content);

    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
