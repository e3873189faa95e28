/*
 * Request record fixed to PUT, which OkClient sends with its stored body as the request body.
 */
package com.solberen.webclient.http.okhttp;

import com.solberen.webclient.http.MonetEntityEnclosingHttpRequest;

public class OkPut extends OkBasicRequest implements MonetEntityEnclosingHttpRequest {
    public OkPut(String requestUrl) {
        super(requestUrl);
    }


    @Override
    public String getMethod() {
        return "PUT";
    }
}
