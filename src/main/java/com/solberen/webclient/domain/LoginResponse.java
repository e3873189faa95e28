/*
 * Holds the fields of a login reply; only targetUrl and jsessionid have getters, and toString
 * prints message and stacktrace but not jsessionid.
 */
package com.solberen.webclient.domain;

public class LoginResponse {

    private String targetUrl;
    private String message;
    private String stacktrace;
    private String jsessionid;

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    @Override
    public String toString() {
        return "LoginResponse [targetUrl=" + targetUrl + ", message=" + message + ", stacktrace=" + stacktrace + "]";
    }

}
