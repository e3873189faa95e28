/*
 * Request record fixed to GET, which OkClient sends with builder.get() and no body.
 */
package com.solberen.webclient.http.okhttp;

import com.solberen.webclient.http.MonetHttpRequest;

public class OkGet extends OkBasicRequest implements MonetHttpRequest {

    public OkGet(String requestUrl) {
        super(requestUrl);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
