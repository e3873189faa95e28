/*
 * Adapts OkHttp to the Monet client interface. The prepare methods return OkBasicRequest
 * subclasses that record method, URL, headers and body; execute turns one into an OkHttp Request,
 * sends it synchronously, reads the whole body into memory and returns an OkResponse over those
 * bytes. Logging wraps the call: request data before sending, response data after reading, and a
 * combined record in a finally block so it is emitted even when the call fails.
 */
package com.solberen.webclient.http.okhttp;

import com.aldaria.serialization.Charsets;
import com.solberen.webclient.http.AbstractMonetHttpClient;
import com.solberen.webclient.http.MonetEntityEnclosingHttpRequest;
import com.solberen.webclient.http.MonetHttpRequest;
import com.solberen.webclient.http.MonetHttpResponse;
import com.solberen.webclient.http.MonetMultipartHttpRequest;
import com.solberen.webclient.logging.MonetHttpLogger;
import com.solberen.webclient.logging.MonetRequestData;
import com.solberen.webclient.logging.MonetResponseData;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieStore;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class OkClient extends AbstractMonetHttpClient {
    /**
     * Shared OkHttp client; setTimeoutInMilliseconds changes it, so new timeouts apply to every
     * later call through it.
     */
    protected final OkHttpClient httpclient;
    protected final CookieStore cookieStore;

    public OkClient(OkHttpClient client, CookieStore cookieStore) {
        this.httpclient = client;
        this.cookieStore = cookieStore;
    }

    @Override
    public MonetHttpRequest prepareGet(String requestUrl) {
        return new OkGet(requestUrl);
    }

    @Override
    public MonetHttpRequest prepareDelete(String requestUrl) {
        return new OkDelete(requestUrl);
    }

    @Override
    public MonetEntityEnclosingHttpRequest preparePut(String requestUrl) {
        return new OkPut(requestUrl);
    }

    @Override
    public MonetEntityEnclosingHttpRequest preparePost(String requestUrl) {
        return new OkPost(requestUrl);
    }

    @Override
    public MonetMultipartHttpRequest prepareMultipart(String requestUrl) {
        return new OkMultipart(requestUrl);
    }


    @Override
    public MonetHttpResponse execute(MonetHttpRequest monetHttpRequest) throws IOException {
        // Only OkBasicRequest subclasses, such as those the prepare methods create, pass; the rest
        // of execute reads their stored fields.
        if (!(monetHttpRequest instanceof OkBasicRequest))
            throw new IllegalArgumentException(
                    "The passed request is not compatible with the HTTP client implementation");

        OkBasicRequest okRequest = (OkBasicRequest) monetHttpRequest;

        Request.Builder requestBuilder = new Request.Builder().url(okRequest.getUrl());

        setRequestMethodAndBody(requestBuilder, monetHttpRequest);

        // Fixed headers go first and the request's own headers after; addHeader appends rather
        // than replaces, so a caller header with one of these names is sent alongside the fixed
        // one.
        addGzipHeader(requestBuilder);

        addAldaRiaModuleHeader(requestBuilder);

        addRequestHeaders(okRequest, requestBuilder);

        Request request = requestBuilder.build();

        MonetRequestData monetRequestData = null;
        MonetResponseData monetResponseData = null;
        Response response;
        byte[] content;

        try {
            // Built from the OkBasicRequest fields, so the gzip and module headers added to the
            // builder are absent from the logged headers.
            monetRequestData = parseRequestToLog(monetHttpRequest);
            logRequest(monetRequestData);

            response = httpclient.newCall(request).execute();

            // bytes() reads the entire body into memory; this raw, not yet gzip-decoded content is
            // what the log record decodes as UTF-8.
            content = response.body().bytes();
            monetResponseData = parseResponseToLog(response, content);
            logResponse(monetResponseData);
        } finally {
            // Runs on success and failure alike; if parsing, sending or reading failed,
            // responseData, and possibly requestData, is still null here.
            logTotalRequest(monetResponseData, monetRequestData);
        }

        Map<String, String> headers = getHeaders(response);

        return new OkResponse(response.code(), getResponseInputStream(content, headers), headers);
    }

    private void addRequestHeaders(OkBasicRequest okRequest, Request.Builder requestBuilder) {
        for (Map.Entry<String, String> entry : okRequest.getHeaders().entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private void addGzipHeader(Request.Builder requestBuilder) {
        requestBuilder.addHeader("Accept-Encoding", "gzip");
        requestBuilder.addHeader("Content-Encoding", "gzip");
    }

    private void addAldaRiaModuleHeader(Request.Builder requestBuilder) {
        requestBuilder.addHeader("Aldaria-Module", "DRIVER");
    }

    private Map<String, String> getHeaders(Response response) {
        Map<String, String> headers = new HashMap<String, String>();
        // For 301 and 302, Location is put first, as null when the response has none; the loop
        // then overwrites it whenever the header exists. Every name keeps a single value.
        if (response.code() == 301 || response.code() == 302) {
            headers.put("Location", response.header("Location"));
        }
        for (String key : response.headers().names()) {
            headers.put(key, response.header(key));
        }
        return headers;
    }

    private InputStream getResponseInputStream(byte[] content, Map<String, String> headers) throws IOException {
        InputStream stream = new ByteArrayInputStream(content);
        // Needs the exact key "Content-Encoding" with the exact value "gzip"; otherwise the bytes
        // are returned as read. GZIPInputStream reads the gzip header on construction, so a body
        // that is not gzip data fails here with an IOException.
        return headers.containsKey("Content-Encoding") && headers.get("Content-Encoding").equals("gzip") ? new
                GZIPInputStream(stream) : stream;
    }

    private void logRequest(MonetRequestData requestData) throws IOException {
        if (isLoggingEnabled()) {
            for (MonetHttpLogger logger : getLoggers())
                logger.logRequest(requestData);
        }
    }

    private void logResponse(MonetResponseData responseData) throws IOException {
        if (isLoggingEnabled()) {
            for (MonetHttpLogger logger : getLoggers())
                logger.logResponse(responseData);
        }
    }

    /**
     * Unlike getHeaders, keeps every value of each name as a list, so repeated headers appear in
     * full in the log record.
     */
    private void setHeadersInResponseData(MonetResponseData headersInResponseData, Response response) {
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        for (final String headerName : response.headers().names()) {
            headers.put(headerName, response.headers(headerName));
        }
        headersInResponseData.setHeaders(headers);
    }

    /**
     * Either record may be null when execute failed partway.
     */
    private void logTotalRequest(MonetResponseData responseData, MonetRequestData requestData) {
        if (isLoggingEnabled()) {
            for (MonetHttpLogger logger : getLoggers())
                logger.logTotalRequest(requestData, responseData);
        }
    }

    private MonetResponseData parseResponseToLog(Response response, byte[] content) throws IOException {
        final MonetResponseData responseData = new MonetResponseData();
        responseData.setStatusCode(response.code());
        responseData.setProtocol(response.protocol().toString());
        setHeadersInResponseData(responseData, response);
        responseData.setContent(new String(content, "UTF-8"));
        return responseData;
    }

    /**
     * Throws IllegalArgumentException for any request that is not an OkBasicRequest; new URL
     * throws MalformedURLException, an IOException, for a URL with no known protocol.
     */
    public MonetRequestData parseRequestToLog(MonetHttpRequest request) throws IOException {
        if (!(request instanceof OkBasicRequest)) {
            throw new IllegalArgumentException(
                    "The passed request is not compatible with the HTTP client implementation");
        }

        OkBasicRequest okRequest = (OkBasicRequest) request;

        final MonetRequestData data = new MonetRequestData();

        final Map<String, List<String>> hs = new HashMap<String, List<String>>();
        for (Map.Entry<String, String> entry : okRequest.getHeaders().entrySet()) {
            List<String> val = new ArrayList<String>();
            val.add(entry.getValue());
            hs.put(entry.getKey(), val);
        }
        data.setHeaders(hs);

        data.setUrl(new URL(okRequest.getUrl()));

        data.setMethod(okRequest.getMethod());

        if (okRequest.getBody() != null) {
            data.setContent(new String(okRequest.getBody(), Charsets.UTF_8));
        }
        return data;
    }

    @Override
    public void setTimeoutInMilliseconds(int time) {
        // The same limit applies to connect, read and write on the shared client.
        httpclient.setConnectTimeout(time, TimeUnit.MILLISECONDS);
        httpclient.setReadTimeout(time, TimeUnit.MILLISECONDS);
        httpclient.setWriteTimeout(time, TimeUnit.MILLISECONDS);
    }

    /**
     * Casts without checking, so the request must be an OkBasicRequest, as execute has already
     * ensured. POST, PUT and PATCH take their body from getRequestBody; any other method name
     * leaves the builder's method unchanged.
     */
    public void setRequestMethodAndBody(Request.Builder builder, MonetHttpRequest request) throws IOException {
        OkBasicRequest okRequest = (OkBasicRequest) request;

        if (okRequest.getMethod().equals("GET")) {
            builder.get();
        } else if (okRequest.getMethod().equals("DELETE")) {
            builder.delete();
        } else if (okRequest.getMethod().equals("HEAD")) {
            builder.head();
        } else if (okRequest.getMethod().equals("POST")) {
            builder.post(getRequestBody(okRequest));
        } else if (okRequest.getMethod().equals("PUT")) {
            builder.put(getRequestBody(okRequest));
        } else if (okRequest.getMethod().equals("PATCH")) {
            builder.patch(getRequestBody(okRequest));
        }
    }

    /**
     * Copies the stored body into a fresh byte array and takes the media type from the request's
     * Content-Type header, which OkMultipart fills from its multipart headers.
     */
    private RequestBody getRequestBody(OkBasicRequest okBasicRequest) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(okBasicRequest.getBody());
            return RequestBody.create(MediaType.parse(okBasicRequest.getHeaders().get("Content-Type")),
                    outputStream.toByteArray());
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }
}
