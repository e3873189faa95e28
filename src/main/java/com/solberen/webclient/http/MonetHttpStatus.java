/*
 * isRedirect is true only for 301 and 302; other 3xx codes such as 303 or 307 give false.
 */
package com.solberen.webclient.http;

import java.net.HttpURLConnection;

public final class MonetHttpStatus {
    private MonetHttpStatus() {
    }

    public static boolean isRedirect(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP;
    }
}
