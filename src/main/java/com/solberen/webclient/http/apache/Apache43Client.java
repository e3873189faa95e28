/*
 * Adapts Apache HttpClient to the Monet client interface: the prepare methods return request
 * objects that are both Apache requests and Monet requests, and execute sends them through the
 * wrapped CloseableHttpClient. When logging is on, execute builds a MonetRequestData before
 * sending and a MonetResponseData after, passing each to every registered logger. The response
 * body is buffered in memory first, so the logging read and the later Apache43Response read see
 * the same bytes.
 */
package com.solberen.webclient.http.apache;

import com.aldaria.serialization.Charsets;
import com.solberen.webclient.http.AbstractMonetHttpClient;
import com.solberen.webclient.http.MonetEntityEnclosingHttpRequest;
import com.solberen.webclient.http.MonetHttpRequest;
import com.solberen.webclient.http.MonetHttpResponse;
import com.solberen.webclient.http.MonetMultipartHttpRequest;
import com.solberen.webclient.logging.MonetHttpLogger;
import com.solberen.webclient.logging.MonetRequestData;
import com.solberen.webclient.logging.MonetResponseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class Apache43Client extends AbstractMonetHttpClient {


    /**
     * Caller-supplied client that every execute call goes through; its timeouts are not changed by
     * this class.
     */
    protected final CloseableHttpClient httpclient;
    protected final CookieStore cookieStore;

    public Apache43Client(CloseableHttpClient client, CookieStore cookieStore) {
        this.httpclient = client;
        this.cookieStore = cookieStore;
    }


    @Override
    public MonetHttpRequest prepareGet(String requestUrl) {
        return new Apache43Get(requestUrl);
    }

    @Override
    public MonetHttpRequest prepareDelete(String requestUrl) {
        return new Apache43Delete(requestUrl);
    }

    @Override
    public MonetEntityEnclosingHttpRequest preparePut(String requestUrl) {
        return new Apache43Put(requestUrl);
    }

    @Override
    public MonetEntityEnclosingHttpRequest preparePost(String requestUrl) {
        return new Apache43Post(requestUrl);
    }

    @Override
    public MonetMultipartHttpRequest prepareMultipart(String requestUrl) {
        return new Apache43Multipart(requestUrl);
    }

    @Override
    public MonetHttpResponse execute(MonetHttpRequest request) throws IOException {
        // The Apache43 request types pass this check because they extend Apache request classes;
        // other MonetHttpRequest implementations are rejected before anything is logged or sent.
        if (!(request instanceof HttpUriRequest)) {
            throw new IllegalArgumentException(
                    "The passed request is not compatible with the HTTP client implementation");
        }

        if (isLoggingEnabled()) {
            final MonetRequestData data = parseRequestData(request);

            for (MonetHttpLogger logger : getLoggers())
                logger.logRequest(data);
        }
        CloseableHttpResponse response = httpclient.execute((HttpUriRequest) request);

        // Write the output to memory so HttpClient can release the connection
        if (response.getEntity() != null) {
            // BufferedHttpEntity copies the whole body into memory and is repeatable, so the
            // toString call for logging and the reader of the returned Apache43Response can both
            // consume it.
            BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(response.getEntity());
            EntityUtils.updateEntity(response, bufferedEntity);
        }

        // Log the response
        if (isLoggingEnabled() && response != null) {
            final MonetResponseData data = new MonetResponseData();
            data.setStatusCode(response.getStatusLine().getStatusCode());
            data.setProtocol(response.getProtocolVersion().toString());

            Map<String, List<String>> headers = new HashMap<String, List<String>>();

            // Each header becomes a one-element list; when a name appears twice, the later header
            // replaces the earlier one in the map.
            for (Header header : response.getAllHeaders()) {
                List<String> values = new ArrayList<String>();
                values.add(header.getValue());
                headers.put(header.getName(), values);
            }
            data.setHeaders(headers);
            // The buffered body is decoded as UTF-8 whatever charset the response declares; a
            // response without an entity logs no content.
            if (response.getEntity() != null)
                data.setContent(EntityUtils.toString(response.getEntity(), Charsets.UTF_8));

            for (MonetHttpLogger logger : getLoggers())
                logger.logResponse(data);
        }

        return new Apache43Response(response);
    }

    /**
     * Builds the log record for a request: URL, method, headers and, for entity-enclosing requests
     * with a non-null body, that body as UTF-8 text.
     */
    protected MonetRequestData parseRequestData(MonetHttpRequest request) throws IOException {
        if (!(request instanceof HttpUriRequest)) {
            throw new IllegalArgumentException(
                    "The passed request is not compatible with the HTTP client implementation");
        }
        HttpUriRequest apacheRequest = (HttpUriRequest) request;

        final MonetRequestData data = new MonetRequestData();

        data.setUrl(apacheRequest.getURI().toURL());
        data.setMethod(apacheRequest.getMethod());

        Map<String, List<String>> headers = new HashMap<String, List<String>>();

        for (Header header : apacheRequest.getAllHeaders()) {
            List<String> values = new ArrayList<String>();
            values.add(header.getValue());
            headers.put(header.getName(), values);
        }
        data.setHeaders(headers);

        // For Apache43Post and Apache43Put getBody reads the entity's bytes; Apache43Multipart
        // writes out its whole multipart entity, so the logged content includes boundaries and
        // part headers.
        if (request instanceof MonetEntityEnclosingHttpRequest) {
            byte[] body = ((MonetEntityEnclosingHttpRequest) request).getBody();
            if (body != null) {
                data.setContent(IOUtils.toString(body, "UTF-8"));
            }
        }
        return data;
    }

    @Override
    public void setTimeoutInMilliseconds(int time) {
        // Always throws; timeouts stay as configured on the CloseableHttpClient given to the
        // constructor.
        throw new UnsupportedOperationException("The setTimeoutInMilliseconds method has not implemented");
    }
}
