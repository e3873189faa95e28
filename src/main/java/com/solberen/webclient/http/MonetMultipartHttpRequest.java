package com.solberen.webclient.http;

import java.io.IOException;

/**
 * An abstraction over a Http request which encloses a multipart
 */
public interface MonetMultipartHttpRequest extends MonetEntityEnclosingHttpRequest {

    /**
     * Adds a part to multipart HttpEntity
     * @param part the part that's getting added
     * @throws IOException if the part cannot be added
     */
    void addPart(MonetHttpFormPart part) throws IOException;
}
