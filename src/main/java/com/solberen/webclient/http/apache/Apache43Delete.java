/*
 * Apache DELETE request that is also a MonetHttpRequest, so Apache43Client.execute can send it
 * directly.
 */
package com.solberen.webclient.http.apache;

import com.solberen.webclient.http.MonetHttpRequest;

import org.apache.http.client.methods.HttpDelete;

public class Apache43Delete extends HttpDelete implements MonetHttpRequest {
    public Apache43Delete() {
        super();
    }

    public Apache43Delete(final String uri) {
        super(uri);
    }
}
