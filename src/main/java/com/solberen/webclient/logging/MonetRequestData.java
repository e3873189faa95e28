/*
 * Mutable snapshot of a request for the loggers; every field starts null and is filled by setters.
 * Headers map each name to a list, so a repeated header keeps all its values, unlike the
 * single-value map Apache43Response builds.
 */
package com.solberen.webclient.logging;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * What a client logs of a request: method, URL, headers and the body as UTF-8 text.
 */
public class MonetRequestData {

    private String method;
    private URL url;
    private Map<String, List<String>> headers;
    private String content;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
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
