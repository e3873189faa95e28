/*
 * Turns a path within a server into a full encoded URL, sends GET, POST, PUT, DELETE or multipart
 * requests through a MonetHttpClient, and reads responses back with a Serializer. Every request
 * passes through execute. execute holds a per-instance lock, retries once after re-authenticating
 * on 401 or 403, and then hands the response to an ordered chain of exception handlers. Subclasses
 * supply the server context, and may replace the serializer, HTTP client, user agent, module
 * header and retry policy. The typed helpers serialize the model into an in-memory byte array
 * before sending, and consume the response after deserializing it, whether reading succeeds or
 * fails.
 */
package com.solberen.webclient;

import com.aldaria.serialization.Charsets;
import com.aldaria.serialization.Serializer;
import com.aldaria.serialization.SerializerFactory;
import com.aldaria.serialization.exception.SerializationException;
import com.solberen.webclient.domain.ServerContext;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.exception.handle.AccessDeniedExceptionHandler;
import com.solberen.webclient.exception.handle.BadRequestExceptionHandler;
import com.solberen.webclient.exception.handle.ConflictExceptionHandler;
import com.solberen.webclient.exception.handle.DefaultMonetExceptionHandler;
import com.solberen.webclient.exception.handle.ExceptionHandler;
import com.solberen.webclient.exception.handle.InternalServerErrorExceptionHandler;
import com.solberen.webclient.exception.handle.NotFoundExceptionHandler;
import com.solberen.webclient.exception.handle.PreconditionsFailedExceptionHandler;
import com.solberen.webclient.exception.handle.RedirectExceptionHandler;
import com.solberen.webclient.exception.handle.ServiceUnavailableExceptionHandler;
import com.solberen.webclient.exception.handle.UnauthorizedExceptionHandler;
import com.solberen.webclient.http.MonetEntityEnclosingHttpRequest;
import com.solberen.webclient.http.MonetHttpClient;
import com.solberen.webclient.http.MonetHttpClientFactory;
import com.solberen.webclient.http.MonetHttpFormPart;
import com.solberen.webclient.http.MonetHttpRequest;
import com.solberen.webclient.http.MonetHttpResponse;
import com.solberen.webclient.http.MonetMultipartHttpRequest;
import com.solberen.webclient.util.Quoter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMonetRequest implements MonetRequest {

    /**
     * Created lazily by getLock; execute synchronizes on it, so requests from this instance run
     * one at a time.
     */
    private Object                 lock;
    /**
     * Built on first use by getExceptionHandlers; handlers added later through addExceptionHandler
     * go after the default ones.
     */
    private List<ExceptionHandler> exceptionHandlers;

    /**
     * Subclasses override this to supply the server URL read by getServerURLBuilder and the
     * context passed to authenticate during a retry.
     */
    protected ServerContext getServerContext() {
        return null;
    };

    /**
     * execute calls the handlers in list order on every response, so an earlier handler sees the
     * response first.
     */
    private List<ExceptionHandler> getExceptionHandlers() {
        if (exceptionHandlers == null) {
            // The list must be assigned before the adds below, since addExceptionHandler reads
            // the list through this method.
            exceptionHandlers = new ArrayList<ExceptionHandler>();

            // order matters !!!
            addExceptionHandler(new BadRequestExceptionHandler());

            addExceptionHandler(new ConflictExceptionHandler());

            addExceptionHandler(new UnauthorizedExceptionHandler());

            addExceptionHandler(new AccessDeniedExceptionHandler());

            addExceptionHandler(new NotFoundExceptionHandler());

            addExceptionHandler(new PreconditionsFailedExceptionHandler());

            addExceptionHandler(new InternalServerErrorExceptionHandler());

            addExceptionHandler(new RedirectExceptionHandler());

            addExceptionHandler(new ServiceUnavailableExceptionHandler());

            // leave as the last option
            addExceptionHandler(new DefaultMonetExceptionHandler());
        }

        return exceptionHandlers;
    }

    public Object getLock() {
        if (lock == null) {
            lock = new Object();
        }

        // Later calls return the same object, so every execute call on this instance synchronizes
        // on one monitor.
        return lock;
    }

    /**
     * Drops one leading slash, because getServerURLBuilder already ends the base with '/': base
     * api/ and path /Order give api/Order, not api//Order. A null path is returned as is.
     */
    private String removeInitialSlash(String pathWithinServer) {
        if (pathWithinServer != null && pathWithinServer.charAt(0) == '/') {
            return pathWithinServer.substring(1);
        }

        return pathWithinServer;
    }

    /**
     * Calling this before any request still builds the default chain first, so an added handler
     * always runs after DefaultMonetExceptionHandler.
     */
    public final void addExceptionHandler(ExceptionHandler exceptionHandler) {
        getExceptionHandlers().add(exceptionHandler);
    }

    /**
     * Base URL plus path is encoded, and the body is set before the headers. The returned response
     * is still open, so the caller must consume it.
     */
    protected MonetHttpResponse post(String pathWithinServer, byte[] requestBody) throws MonetException {
        StringBuilder serverUrl = getServerURLBuilder();

        MonetEntityEnclosingHttpRequest request = getHttpClient().preparePost( encode(serverUrl.append(removeInitialSlash(pathWithinServer)).toString()) );
        addRequestBodyAndHeaders(requestBody, request);
        return execute(request);
    }

    /**
     * Same as the byte[] form; the string is sent as its UTF-8 bytes.
     */
    protected MonetHttpResponse post(String pathWithinServer, String requestBody) throws MonetException {
        StringBuilder serverUrl = getServerURLBuilder();

        MonetEntityEnclosingHttpRequest request = getHttpClient().preparePost( encode(serverUrl.append(removeInitialSlash(pathWithinServer)).toString()) );
        addRequestBodyAndHeaders(requestBody, request);
        return execute(request);
    }

    /**
     * Parts are added one at a time, and an IOException from any part aborts the request. Only the
     * user agent and module headers are added here, no Content-Type.
     */
    protected MonetHttpResponse multipart(String pathWithinServer, List<MonetHttpFormPart> requestBody) throws MonetException {
        StringBuilder serverUrl = getServerURLBuilder();

        MonetMultipartHttpRequest request = getHttpClient().prepareMultipart(  encode(serverUrl.append(removeInitialSlash(pathWithinServer)).toString()) );
        addRequestBody(requestBody, request);
        validateAndAddHeadersData(request);
        return execute(request);
    }

    /**
     * PUT counterpart of the byte[] post: same URL building, body, headers and execution.
     */
    protected MonetHttpResponse put(String pathWithinServer, byte[] requestBody) throws MonetException {
        StringBuilder serverUrl = getServerURLBuilder();

        MonetEntityEnclosingHttpRequest request = getHttpClient().preparePut( encode(serverUrl.append(removeInitialSlash(pathWithinServer)).toString()) );
        addRequestBodyAndHeaders(requestBody, request);
        return execute(request);
    }

    protected MonetHttpResponse put(String pathWithinServer, String requestBody) throws MonetException {
        StringBuilder serverUrl = getServerURLBuilder();

        MonetEntityEnclosingHttpRequest request = getHttpClient().preparePut( encode(serverUrl.append(removeInitialSlash(pathWithinServer)).toString()) );
        addRequestBodyAndHeaders(requestBody, request);
        return execute(request);
    }

    /**
     * Sends no body and no Content-Type, only the optional user agent and module headers.
     */
    protected MonetHttpResponse get(String pathWithinServer) throws MonetException {
        StringBuilder serverUrl = getServerURLBuilder();

        MonetHttpRequest request = getHttpClient().prepareGet( encode(serverUrl.append(removeInitialSlash(pathWithinServer)).toString()));
        validateAndAddHeadersData(request);
        return execute(request);
    }

    protected MonetHttpResponse del(String pathWithinServer) throws MonetException {
        StringBuilder serverUrl = getServerURLBuilder();

        MonetHttpRequest request = getHttpClient().prepareDelete( encode(serverUrl.append(removeInitialSlash(pathWithinServer)).toString()) );
        validateAndAddHeadersData(request);
        return execute(request);
    }

    /**
     * The body is discarded, so a failed delete is reported only through the handler chain in
     * execute.
     */
    public void delete(String pathWithinServer) throws MonetException {
        del(pathWithinServer).consumeQuietly();
    }

    /**
     * deserializeResponse consumes the response even when reading fails.
     */
    public <ReturnType> ReturnType get(String pathWithinServer, Class<ReturnType> returnClazz) throws MonetException {
        MonetHttpResponse response = get(pathWithinServer);
        return deserializeResponse(response, returnClazz);
    }

    /**
     * The model is serialized fully into memory first, so a serialization error raises
     * MonetException before any request is sent.
     */
    public <InputType, ReturnType> ReturnType post(String pathWithinServer, InputType modelToPost, Class<ReturnType> returnClazz) throws MonetException {

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            getSerializer().write(result, modelToPost);
        } catch (SerializationException e) {
            throw new MonetException(e);
        }

        MonetHttpResponse response = post(pathWithinServer, result.toByteArray());

        return deserializeResponse(response, returnClazz);
    }

    /**
     * The Type overload keeps generic arguments, e.g. a parameterized BatchUpdateCriteriaResult of
     * Order.
     */
    public <InputType, ReturnType> ReturnType post(String pathWithinServer, InputType modelToPost, Type returnType) throws MonetException {

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            getSerializer().write(result, modelToPost);
        } catch (SerializationException e) {
            throw new MonetException(e);
        }

        MonetHttpResponse response = post(pathWithinServer, result.toByteArray());

        return deserializeResponse(response, returnType);
    }

    @Override
    public <ReturnType> ReturnType post(String pathWithinServer, String payload, Class<ReturnType> returnClazz) throws MonetException {
        // The payload is sent as UTF-8 bytes without going through the serializer, yet
        // Content-Type still comes from the serializer through addHeaders.
        MonetHttpResponse response = post(pathWithinServer, payload.getBytes(Charsets.UTF_8));

        return deserializeResponse(response, returnClazz);
    }

    public <ReturnType> ReturnType multipart(String pathWithinServer, List<MonetHttpFormPart> payload, Class<ReturnType> returnClazz) throws MonetException {
        MonetHttpResponse response = multipart(pathWithinServer, payload);

        return deserializeResponse(response, returnClazz);
    }

    /**
     * PUT counterpart of the model post: serialize first, send, then deserialize and consume.
     */
    public <InputType, ReturnType> ReturnType put(String pathWithinServer, InputType modelToPost, Class<ReturnType> returnClazz) throws MonetException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            getSerializer().write(result, modelToPost);
        } catch (SerializationException e) {
            throw new MonetException(e);
        }

        MonetHttpResponse response = put(pathWithinServer, result.toByteArray());

        return deserializeResponse(response, returnClazz);
    }

    public MonetHttpResponse execute(MonetHttpRequest request) throws MonetException {
        MonetHttpResponse response;

        // The lock spans the first send, any retry and the handler chain, so requests on one
        // instance never overlap.
        synchronized (getLock()) {
            response = null;

            try {
                MonetHttpClient httpClient = getHttpClient();
                response = httpClient.execute(request);

                // only the following http codes require authentication
                if ((isUnauthorized(response) ||
                     isAccessDenied(response))
                     && retryAuthentication() &&
                     httpClient.authenticate(getServerContext()) != null) {
                    // The first response is consumed before it is replaced, and the same request
                    // object is sent again. There is at most one retry, and only when authenticate
                    // returns non-null.
                    consumeQuietly(response);
                    response = httpClient.execute(request);
                }

                // handles error scenarios
                for (ExceptionHandler exceptionHandler : getExceptionHandlers()) {
                    // Handlers see only the final response, e.g. a 401 that survives the retry.
                    exceptionHandler.handle(response);
                }
            } catch (IOException e) {
                // On I/O failure a response already received is consumed before rethrowing; it is
                // still null if the first execute failed.
                consumeQuietly(response);
                throw new MonetException(e);
            }
        }

        return response;
    }

    private void addRequestBodyAndHeaders(byte[] requestBody, MonetEntityEnclosingHttpRequest request) {
        addRequestBody(requestBody, request); // order matters
        addHeaders(request);
    }

    private void addRequestBodyAndHeaders(String requestBody, MonetEntityEnclosingHttpRequest request) {
        addRequestBody(requestBody, request); // order matters
        addHeaders(request);
    }

    /**
     * Used to cancel request reauthentication
     * Returning true means that it will retry authentication if the request is 401 or 403
     * @return boolean
     */
    protected boolean retryAuthentication() {
        return true;
    }

    protected void consumeQuietly(MonetHttpResponse response) {
        if (response != null) {
            response.consumeQuietly();
        }
    }

    protected StringBuilder getServerURLBuilder() {
        // The URL is read from the server context on every call, so a changed context takes effect
        // on the next request.
        StringBuilder serverUrl = new StringBuilder(getServerContext().getServerUrl());

        // ensure baseUrl ends with "/"
        if (serverUrl.charAt(serverUrl.length() - 1) != '/') {
            serverUrl.append("/");
        }

        return serverUrl;
    }

    protected boolean isSuccess(MonetHttpResponse response) {
        return compareStatusCode(response, 200);
    }

    protected boolean isUnauthorized(MonetHttpResponse response) {
        return compareStatusCode(response, 401);
    }

    protected boolean isConflict(MonetHttpResponse response) {
        return compareStatusCode(response, 409);
    }

    protected boolean isAccessDenied(MonetHttpResponse response) {
        return compareStatusCode(response, 403);
    }

    protected boolean isExpectationFailed(MonetHttpResponse response) {
        return compareStatusCode(response, 417);
    }

    /**
     * A null response never matches, so isUnauthorized(null) is false.
     */
    protected boolean compareStatusCode(MonetHttpResponse response, int statusCode) {
        return response != null && (statusCode == response.getStatusCode());
    }

    protected Serializer getSerializer() {
        // Used when no subclass override supplies a serializer; AbstractMonetCrudRequest prefers
        // its own instance and falls back to this.
        return SerializerFactory.getDefault();
    }

    public MonetHttpClient getHttpClient() {
        return MonetHttpClientFactory.getDefault();
    }

    private void addRequestBody(List<MonetHttpFormPart> requestBody, MonetMultipartHttpRequest request) throws MonetException {
        for (MonetHttpFormPart part : requestBody) {
            try {
                request.addPart(part);
            } catch (IOException exception) {
                throw new MonetException(exception);
            }
        }
    }

    private void addRequestBody(String requestBody, MonetEntityEnclosingHttpRequest request) {
        request.setBody(requestBody.getBytes(Charsets.UTF_8));
    }

    private void addRequestBody(byte[] requestBody, MonetEntityEnclosingHttpRequest request) {
        request.setBody(requestBody);
    }

    protected void addHeaders(MonetEntityEnclosingHttpRequest request) {
        // Content-Type follows the serializer, e.g. application/json;charset=UTF-8 for
        // JacksonSerializer; only requests with a body get it.
        request.addHeader("Content-Type", getContentType());
        validateAndAddHeadersData(request);
    }

    private void validateAndAddHeadersData(MonetEntityEnclosingHttpRequest request) {
        final String userAgent = getUserAgent();
        final String aldariaModule = getAldaRiaModule();
        // Each header is sent only when its value is not empty; the base getters return empty
        // strings, so by default neither header is sent.
        if (!userAgent.equals("")) {
            request.addHeader("User-Agent", userAgent);
        }
        if (!aldariaModule.equals("")) {
            request.addHeader("Aldaria-Module", aldariaModule);
        }
    }

    private void validateAndAddHeadersData(MonetHttpRequest request) {
        final String userAgent = getUserAgent();
        final String aldariaModule = getAldaRiaModule();
        // Same header rule as above, for requests that carry no body.
        if (!userAgent.equals("")) {
            request.addHeader("User-Agent", userAgent);
        }
        if (!aldariaModule.equals("")) {
            request.addHeader("Aldaria-Module", aldariaModule);
        }
    }

    protected String getContentType() {
        return getSerializer().getContentType();
    }

    protected <T> T deserializeResponse(MonetHttpResponse response, Type type) throws MonetException {
        try {
            // getContent may throw IllegalStateException or IOException. These and serializer
            // errors all become MonetException, and the finally block consumes the response on
            // success and failure alike.
            return getSerializer().read(response.getContent(), type);
        } catch (IllegalStateException | IOException | SerializationException e) {
            throw new MonetException(e);
        } finally {
            response.consumeQuietly();
        }
    }

    protected <T> T deserializeResponse(MonetHttpResponse response, Class<T> type) throws MonetException {
        try {
            return getSerializer().read(response.getContent(), type);
        } catch (IllegalStateException | SerializationException | IOException e) {
            throw new MonetException(e);
        } finally {
            response.consumeQuietly();
        }
    }

    public static String encode(String stringUrl) throws MonetException {
        String url = null;
        try {
            URL urlUrl = new URL(stringUrl);
            // The seven-argument URI constructor quotes characters that are illegal in each
            // component, e.g. a space in the path becomes %20 and braces in the query are quoted;
            // a % in the input is itself quoted as %25.
            URI uri = new URI(urlUrl.getProtocol(), urlUrl.getUserInfo(), urlUrl.getHost(), urlUrl.getPort(), urlUrl.getPath(), urlUrl.getQuery(), urlUrl.getRef());

            url = uri.toURL().toString();
        } catch (MalformedURLException e) {
            // If the string is not a valid URL or URI, only the query part is quoted, by
            // alternativeEncode.
            url = alternativeEncode(stringUrl);
        } catch (URISyntaxException e) {
            url = alternativeEncode(stringUrl);
        }
        return url;
    }

    /**
     * Quotes the query part of the url, if any
     */
    public static String alternativeEncode(String encodedUrl) throws MonetException {
        if (encodedUrl != null && encodedUrl.contains("?")) {
            String[] urlParts = encodedUrl.split("\\?");
            // Only the text after '?' goes through Quoter.quote; the part before it is kept
            // unchanged. Null or a string without '?' is returned as is.
            return urlParts[0] + "?" + Quoter.quote(urlParts[1]);
        }
        return encodedUrl;
    }

    protected String getUserAgent() {
        // Empty by default, which means no User-Agent header is sent; a subclass overrides this to
        // add one.
        return "";
    }

    protected String getAldaRiaModule() {
        // Empty by default, which means no Aldaria-Module header is sent.
        return "";
    }

}
