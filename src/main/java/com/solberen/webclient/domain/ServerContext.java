/*
 * Immutable holder of a server's base URL, username and password. All three are final, are set
 * only by the constructor, and are not checked for null.
 */
package com.solberen.webclient.domain;

/**
 * The server a request goes to: its base URL, and the credentials that authenticate posts to its
 * "login" path.
 */
public class ServerContext {

    private final String serverUrl;
    private final String username;
    private final String password;

    public ServerContext(String serverUrl, String username, String password) {
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
