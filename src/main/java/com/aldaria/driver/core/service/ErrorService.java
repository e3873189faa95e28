/*
 * Turns a MonetException into user-facing text by two routes tried in order. The first is the
 * exception's own resource ID, looked up through I18N. The fallback matches the exception message
 * against the regex keys of errorMap to get a resource key, then resolves that key through I18N
 * with the built-in English text from i18NMap as the second argument. Both maps are filled once in
 * the constructor and only read afterwards.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Singleton
public class ErrorService {

    /**
     * One resource key shared by several patterns (refused connection, unknown host, socket or
     * connect timeouts, no HTTP response), so all of them show the same text.
     */
    private static final String SERVER_NOT_AVAILABLE = "General.connect.notServerAvailable";
    /**
     * Maps a regex over the exception message to a resource key. Matching uses String.matches, so
     * each pattern must match the whole message.
     */
    private final Map<String, String> errorMap = new HashMap<>();
    /**
     * Maps resource keys to English text, passed to I18N alongside the key.
     */
    private final Map<String, String> i18NMap = new HashMap<>();
    @Inject
    private I18N i18N;

    public ErrorService() {
        errorMap.put(".*No .*route .*host.*", "General.connect.socket.timeout");
        errorMap.put(".*No .*internet .*available.*", "General.connect.notConnectAvailable");
        errorMap.put(".*Connection .*refused", SERVER_NOT_AVAILABLE);
        errorMap.put(".*UnknownHostException.*", SERVER_NOT_AVAILABLE);
        errorMap.put(".*java.net.SocketTimeoutException.*", SERVER_NOT_AVAILABLE);
        errorMap.put(".*java.net.SocketException.*", "general.connect.SocketException");
        errorMap.put(".*java.net.SSLException.*", "general.connect.SSLException");
        errorMap.put(".*javax.net.ssl.SSLException.*", "general.connect.SSLException");
        errorMap.put(".*exception.BadFTPCredentialsException.*", "Bad.FTP.Credentials");
        errorMap.put(".*exception.ConstraintViolationException.*", "Constraint.violation.exception");
        errorMap.put(".*exception.ConstraintViolationException.*", "Constraint.violation.exception");
        errorMap.put(".*java.net.ConnectException.*", SERVER_NOT_AVAILABLE);
        errorMap.put(".*com.argus.exception.*", "permission.denied");

        errorMap.put(".*NoHttpResponseException.*", SERVER_NOT_AVAILABLE);
        errorMap.put(".*IllegalStateException.*", "general.please.try.again");
        errorMap.put(".*ConnectTimeout.*", "server.timeout.error");
        errorMap.put(".*Host name .*not be .*null.*", "server.invalid.url");
        errorMap.put(".*ssl.*SSLPeerUnverifiedException.*No peer certificate.*", "server.certificate.invalid");
        // Uses [\d\D]* instead of .* because . does not match line breaks, so this pattern still
        // matches a message that spans several lines.
        errorMap.put("[\\d\\D]*CannotArriveOriginWithPendingStopsException[\\d\\D]*", "server.arrive.pending.stops");
        errorMap.put(".*javax.net.ssl.SSLHandshakeException: org.bouncycastle.jce.exception.ExtCertPathValidatorException: Could not validate certificate: current time:.*",
                "exception.wrong.time.ssl");

        i18NMap.put("server.arrive.pending.stops", "Cannot arrive with pending stops ");
        i18NMap.put("permission.denied", "Permission Denied");
        i18NMap.put("general.please.try.again", "Please try again");
        i18NMap.put("General.connect.notConnectAvailable", "Connect not available");
        i18NMap.put(SERVER_NOT_AVAILABLE, "Server not available");
        i18NMap.put("General.connect.socket.timeout", "TimeOut with server host");
        i18NMap.put("server.timeout.error", "Connection time exceeded. Please check your connection quality.");
        i18NMap.put("server.invalid.url", "Server address is not valid. Please check the server address.");
        i18NMap.put("server.certificate.invalid", "The security certificate for this server is invalid");
        i18NMap.put("general.connect.SocketException", "The connection to the server failed");
        i18NMap.put("general.connect.SSLException", "The authentication to the server failed");
        i18NMap.put("Bad.FTP.Credentials", "Invalid FTP authentication");
        i18NMap.put("Constraint.violation.exception", "Error on persist data to server");
        i18NMap.put("exception.wrong.time.ssl",
                "The time or date on the device seem to be wrong. You must correct them before proceeding");

    }


    public String getResource(MonetException e) {
        String message = treatException(e);
        return message;
    }

    /**
     * Returns null for a null exception; otherwise a non-empty resource ID takes precedence over
     * message matching.
     */
    private String treatException(MonetException e) {
        if (e == null) {
            return null;
        } else {
            if (!StringUtil.isEmpty(e.getResourceID())) {

                String message = i18N.get(e.getResourceID());
                // When the lookup returns the ID itself, the ID is treated as unresolved and
                // matching on the message is used instead.
                if (!message.equals(e.getResourceID())) {
                    return message;
                }
            }

            return getResourceFromException(e);
        }
    }

    public String getResourceFromException(MonetException castedException) {
        String error = castedException.getMessage();
        if (!StringUtil.isEmpty(error)) {
            // HashMap order is unspecified, so if a message matches more than one pattern, which
            // resource key wins is not fixed. Returns null when no pattern matches.
            for (String monetMessage : errorMap.keySet()) {
                if (error.matches(monetMessage)) {
                    String key = errorMap.get(monetMessage);
                    String message = i18N.get(key, i18NMap.get(key));
                    if (!StringUtil.isEmpty(castedException.getClass().getName())) {
                        // This is an exact string lookup of the class name as a key, not a regex
                        // match; any value found is appended on a new line.
                        String msg = errorMap.get(castedException.getClass().getName());
                        if (!StringUtil.isEmpty(msg)) {
                            message = message + "\n" + msg;
                        }
                    }
                    return message;
                }
            }
        } else {
            // With an empty message, no pattern is tried. The result is whatever errorMap holds
            // under the exact class name, returned without I18N resolution, or null.
            String msg = errorMap.get(castedException.getClass().getName());
            return msg;
        }

        return null;
    }

    public String getResourceFromException(String errorMessage) {
        // Wraps raw text in a MonetException so the same pattern matching applies to a plain
        // message string.
        return this.getResourceFromException(new MonetException(errorMessage));
    }

    /**
     * Replaces the I18N instance that every lookup in this class goes through.
     */
    public void setI18N(I18N i18N) {
        this.i18N = i18N;
    }
}
