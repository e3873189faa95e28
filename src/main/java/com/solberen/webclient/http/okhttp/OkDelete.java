/*
 * Request record whose method is fixed to DELETE, which OkClient.execute maps to builder.delete().
 */
package com.solberen.webclient.http.okhttp;

import com.solberen.webclient.http.MonetHttpRequest;

public class OkDelete extends OkBasicRequest implements MonetHttpRequest {

    public OkDelete(String requestUrl) {
        super(requestUrl);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
