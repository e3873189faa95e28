/*
 * PUT request usable by Apache43Client whose body is a byte array carried as an Apache entity.
 */
package com.solberen.webclient.http.apache;

import com.solberen.webclient.http.MonetEntityEnclosingHttpRequest;

import java.io.IOException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class Apache43Put extends HttpPut implements MonetEntityEnclosingHttpRequest {
    public Apache43Put() {
        super();
    }

    public Apache43Put(final String uri) {
        super(uri);
    }

    @Override
    public void setBody(byte[] body) {
        // Replaces any earlier entity; getBody then returns the bytes of this entity.
        setEntity(new ByteArrayEntity(body));
    }

    @Override
    public byte[] getBody() throws IOException {
        return EntityUtils.toByteArray(getEntity());
    }
}
