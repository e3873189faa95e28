/*
 * Mutable request state: url is fixed at construction, while headers and body can change until the
 * request is sent.
 */
package com.solberen.webclient.http.okhttp;

import com.solberen.webclient.http.MonetHttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the requests OkClient executes: URL, headers (one value per name, a later value
 * replaces an earlier one) and an optional body. Subclasses name the HTTP method.
 */
public abstract class OkBasicRequest implements MonetHttpRequest {

    private final String url;
    /**
     * LinkedHashMap keeps headers in first-insertion order. Putting an existing name again
     * replaces its value but keeps its original position.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] body;

    public OkBasicRequest(String url) {
        this.url = url;
    }

    /**
     * @return the HTTP method, e.g. "GET"
     */
    public abstract String getMethod();

    public String getUrl() {
        return url;
    }

    @Override
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        // The stored array itself is returned, not a copy; null means the request has no body.
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
