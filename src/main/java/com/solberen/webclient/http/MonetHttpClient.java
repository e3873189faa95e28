package com.solberen.webclient.http;

import com.solberen.webclient.domain.LoginResponse;
import com.solberen.webclient.domain.ServerContext;
import com.solberen.webclient.exception.MonetException;

import java.io.IOException;

/**
 * Interface for an http client.
 *
 * <p/>
 * It provides an abstraction layer for all the http calls that are necessary for the application, and it can use different Http implementations.
 */
public interface MonetHttpClient {

    /**
     * Prepares a POST request.
     *
     * @param url the url for the request
     * @return An instance of a MonetEntityEnclosingHttpRequest for the given url
     */
    MonetEntityEnclosingHttpRequest preparePost(String url);

    /**
     * Prepares a multipart request.
     * @param url the url for the request
     * @return An instance of a MonetMultipartHttpRequest for the given url
     */
    MonetMultipartHttpRequest prepareMultipart(String url);

    /**
     * Prepares a GET request.
     *
     * @param url the url for the request
     * @return An instance of a MonetHttpRequest for the given url
     */
    MonetHttpRequest prepareGet(String url);

    /**
     * Prepares a DELETE request.
     *
     * @param url the url for the request
     * @return An instance of a MonetHttpRequest for the given url
     */
    MonetHttpRequest prepareDelete(String url);

    /**
     * Prepares a PUT request.
     *
     * @param url the url for the request
     * @return An instance of a MonetEntityEnclosingHttpRequest for the given url
     */
    MonetEntityEnclosingHttpRequest preparePut(String url);


    /**
     * Executes a {@link MonetHttpRequest} and returns the server's response as {@link MonetHttpResponse}.
     *
     * @param httpRequest the request to execute
     * @return the server's response
     */
    MonetHttpResponse execute(MonetHttpRequest httpRequest) throws IOException;

    /**
     * 
     * @return true if logging is enabled false otherwise.
     */
    boolean isLoggingEnabled();

    /**
     * Sets enabled or disabled the logging mechanism to true or false.
     * @param enabled true or false.
     */
    void setLoggingEnabled(boolean enabled);

    /**
     * Set the timeout that will be used for the request to have a successful response.
     *
     * @param timeoutInMilliseconds the time for the server to respond in milliseconds
     */
    void setTimeoutInMilliseconds(int timeoutInMilliseconds);

    /**
     * Authenticates to the server.
     *
     * @param serverContext The context of the server for which the client is built
     * @return {@link LoginResponse}
     * @throws MonetException if the login request fails
     */
    LoginResponse authenticate(ServerContext serverContext) throws MonetException;
}
