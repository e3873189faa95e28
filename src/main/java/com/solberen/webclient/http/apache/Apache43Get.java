/*
 * Apache GET request that also implements MonetHttpRequest, so Apache43Client accepts and sends it
 * unchanged.
 */
package com.solberen.webclient.http.apache;

import com.solberen.webclient.http.MonetHttpRequest;

import org.apache.http.client.methods.HttpGet;

public class Apache43Get extends HttpGet implements MonetHttpRequest {
    public Apache43Get() {
        super();
    }

    public Apache43Get(final String uri) {
        super(uri);
    }


}
