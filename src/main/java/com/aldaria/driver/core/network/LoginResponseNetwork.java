/*
 * Logs in by posting the stored username and password as a form body to the login path. The
 * request is built for the current server context with authentication retry off, and logging on
 * the client from getHttpClient is switched off around the post and then restored.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.solberen.webclient.MonetRequest;
import com.solberen.webclient.MonetRequestBuilder;
import com.solberen.webclient.domain.LoginResponse;
import com.solberen.webclient.domain.ServerContext;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpClient;
import com.solberen.webclient.http.MonetHttpClientFactory;

public class LoginResponseNetwork extends GenericNetwork<LoginResponse> {

    private static final String LOGIN_PATH = "login";
    private static final String CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";
    private static final String PARAM_J_PASSWORD = "j_password";
    private static final String PARAM_J_USER = "j_username";

    @Inject
    public LoginResponseNetwork() {
        super(LoginResponse.class);
    }

    public LoginResponse login() throws MonetException {
        // The connectivity check runs first, so no request is built when it fails.
        checkIsConnectedAvailable();
        ServerContext serverContext = getServerContext();
        MonetHttpClient monetHttpClient = getHttpClient();
        MonetRequest monetRequest = MonetRequestBuilder.create()
                .toServer(serverContext)
                .httpClient(MonetHttpClientFactory.getDefault())
                .contentType(CONTENT_TYPE_VALUE)
                .retryAuthentication(false)
                .userAgent(getUserAgent())
                .aldaRiaModule(getAldaRiaModule())
                .build();
        // The current setting is saved so it can be put back to whatever it was, not simply turned
        // on.
        boolean loggingEnabled = monetHttpClient.isLoggingEnabled();

        monetHttpClient.setLoggingEnabled(false);
        // The body is user=...&password=... in form encoding, for example
        // j_username=ann&j_password=secret.
        String data = PARAM_J_USER + "=" + serverContext.getUsername() + "&" + PARAM_J_PASSWORD + "=" +
                serverContext.getPassword();
        LoginResponse response = monetRequest.post(LOGIN_PATH, data, LoginResponse.class);
        monetHttpClient.setLoggingEnabled(loggingEnabled);

        return response;
    }
}
