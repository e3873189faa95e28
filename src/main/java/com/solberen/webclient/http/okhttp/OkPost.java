/*
 * Request record fixed to POST; OkClient sends its stored body through getRequestBody, and
 * OkMultipart builds on it.
 */
package com.solberen.webclient.http.okhttp;

import com.solberen.webclient.http.MonetEntityEnclosingHttpRequest;

public class OkPost extends OkBasicRequest implements MonetEntityEnclosingHttpRequest {
    public OkPost(String requestUrl) {
        super(requestUrl);
    }


    @Override
    public String getMethod() {
        return "POST";
    }
}
