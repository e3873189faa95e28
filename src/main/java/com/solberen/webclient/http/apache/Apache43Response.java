/*
 * Adapts an Apache CloseableHttpResponse to MonetHttpResponse. Status, body stream and headers are
 * read straight from the wrapped response on each call, and consumeQuietly releases the response.
 */
package com.solberen.webclient.http.apache;

import com.solberen.webclient.http.MonetHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Response of Apache43Client. Its entity, if any, was already buffered in memory by the client.
 */
public class Apache43Response implements MonetHttpResponse {

    private final CloseableHttpResponse response;

    public Apache43Response(CloseableHttpResponse response) {
        this.response = response;
    }

    @Override
    public int getStatusCode() {
        return response.getStatusLine().getStatusCode();
    }

    /**
     * Null when the response has no entity.
     */
    @Override
    public InputStream getContent() throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? null : entity.getContent();
    }

    /**
     * One value per name: for a repeated header the last one wins.
     */
    @Override
    public Map<String, String> getHeaders() {
        // HashMap keeps no header order, and names are kept exactly as the server sent them, so
        // lookups are case-sensitive.
        Map<String, String> headers = new HashMap<String, String>();
        for (Header header : response.getAllHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    @Override
    public void consumeQuietly() {
        // Drains the entity before closing so the connection can be released. EntityUtils accepts
        // a null entity, and a failure while closing is dropped so cleanup never throws.
        EntityUtils.consumeQuietly(response.getEntity());
        try {
            response.close();
        } catch (IOException ignored) {
        }
    }
}
