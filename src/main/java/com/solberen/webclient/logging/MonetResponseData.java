/*
 * Mutable snapshot of a response for the loggers; statusCode starts at 0 and the other fields
 * start null until set. Headers map each name to a list, so a repeated header keeps every value.
 */
package com.solberen.webclient.logging;

import java.util.List;
import java.util.Map;

/**
 * What a client logs of a response: status code, protocol, headers and the body as UTF-8 text.
 */
public class MonetResponseData {

    /**
     * 0 means no status has been recorded yet, since real HTTP status codes start at 100.
     */
    private int statusCode;
    private String protocol;
    private Map<String, List<String>> headers;
    private String content;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
