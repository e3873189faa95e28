/*
 * Builds one shared HTTP client when the class is first loaded. OkHttp is preferred if its client
 * class can be loaded, then Apache HttpClient 4.3, and class initialization fails if neither is
 * present. getDefault hands back that same instance each time, while the two build methods make a
 * fresh client on every call. Each of those clients has a 120-second connect timeout, a 300-second
 * read timeout and its own cookie store, which is also passed to the wrapper.
 */
package com.solberen.webclient.http;

import com.solberen.webclient.http.apache.Apache43Client;
import com.solberen.webclient.http.okhttp.OkClient;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Factory for http clients. The default client uses OkHttp if it is on the classpath, otherwise Apache 4.3.
 */
public final class MonetHttpClientFactory {

    /**
     * Assigned once by the static block below.
     */
    private static MonetHttpClient defaultClient;

    static {
        if (hasOkHttpOnClasspath()) {
            defaultClient = buildOkClient();
        } else if (hasApache43OnClasspath()) {
            defaultClient = buildApache43Client();
        } else {
            // Thrown during static initialization, so the first use of the class fails with an
            // ExceptionInInitializerError wrapping it and later uses fail with
            // NoClassDefFoundError.
            throw new IllegalStateException("OkHttp nor Apache 4.3 clients were found in the classpath");
        }
    }

    private MonetHttpClientFactory() {
    }

    public static MonetHttpClient getDefault() {
        return defaultClient;
    }

    public static Apache43Client buildApache43Client() {
        // TimeUnit gives 120000 and 300000 milliseconds, well inside int range, so the casts lose
        // nothing.
        RequestConfig.Builder requestBuilder = RequestConfig.custom()
                .setConnectTimeout((int) TimeUnit.SECONDS.toMillis(120))
                .setSocketTimeout((int) TimeUnit.SECONDS.toMillis(300));

        // The same store goes to both the Apache client and the wrapper, so the wrapper sees the
        // cookies the client keeps.
        BasicCookieStore cookieStore = new BasicCookieStore();
        CloseableHttpClient client = HttpClients.custom()
                .setDefaultCookieStore(cookieStore)
                .setDefaultRequestConfig(requestBuilder.build()).build();

        return new Apache43Client(client, cookieStore);
    }

    public static OkClient buildOkClient() {
        CookieManager cm = new CookieManager();
        // ACCEPT_ALL keeps cookies from any host; the store taken from this manager is shared with
        // the wrapper.
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        final CookieStore cookieStore = cm.getCookieStore();

        OkHttpClient client = new OkHttpClient();
        client.setCookieHandler(cm);
        client.setConnectTimeout(120, TimeUnit.SECONDS);
        client.setReadTimeout(300, TimeUnit.SECONDS);
        // Redirects come back as responses instead of being followed, so 301 and 302 reach the
        // caller's handlers.
        client.setFollowRedirects(false);
        return new OkClient(client, cookieStore);
    }

    private static boolean hasOkHttpOnClasspath() {
        boolean found = false;
        try {
            // Loading by name checks presence without a hard link, and a missing class just leaves
            // found false.
            Class.forName("com.squareup.okhttp.OkHttpClient");
            found = true;
        } catch (ClassNotFoundException e) {
        }
        return found;
    }

    private static boolean hasApache43OnClasspath() {
        boolean found = false;
        try {
            Class.forName("org.apache.http.impl.client.CloseableHttpClient");
            found = true;
        } catch (ClassNotFoundException e) {
        }
        return found;
    }
}
