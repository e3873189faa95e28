/*
 * Holds the logging switch and logger list shared by HTTP client implementations, and performs the
 * login call. authenticate builds a request bound to this client, posts the credentials as a form
 * body to the login path, and turns logging off just around that post so the credentials are not
 * written out.
 */
package com.solberen.webclient.http;

import com.solberen.webclient.MonetRequest;
import com.solberen.webclient.MonetRequestBuilder;
import com.solberen.webclient.domain.LoginResponse;
import com.solberen.webclient.domain.ServerContext;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.logging.MonetHttpLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract implementation of the {@link MonetHttpClient} interface that contains common functionality for all the HTTP clients
 */
public abstract class AbstractMonetHttpClient implements MonetHttpClient {
    protected boolean loggingEnabled;
    /**
     * getLoggers returns this list itself, so callers add or remove loggers on it in place.
     */
    protected final List<MonetHttpLogger> loggers = new ArrayList<>();

    public List<MonetHttpLogger> getLoggers() {
        return loggers;
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
        this.loggingEnabled = enabled;
    }

    @Override
    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    @Override
    public LoginResponse authenticate(ServerContext serverContext) throws MonetException {
        // The form content type matches the key=value body built on the next line.
        final MonetRequest monetRequest = MonetRequestBuilder.create().toServer(serverContext).httpClient(this).contentType("application/x-www-form-urlencoded").retryAuthentication(false).build();
        // The values are joined in as given, for example user a with password b gives
        // j_username=a&j_password=b.
        String requestData = "j_username=" + serverContext.getUsername() + "&j_password=" + serverContext.getPassword();
        // keep the credentials out of the logs
        boolean previousLogValue = isLoggingEnabled();
        setLoggingEnabled(false);
        LoginResponse loginResponse = monetRequest.post("login", requestData, LoginResponse.class);
        setLoggingEnabled(previousLogValue);
        return loginResponse;
    }
}
