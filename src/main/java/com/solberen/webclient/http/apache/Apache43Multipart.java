/*
 * Multipart form POST for the Apache client: added parts are kept in order, the entity is rebuilt
 * from all of them on each addition, and getBody serialises that entity for request logging.
 */
package com.solberen.webclient.http.apache;

import com.aldaria.serialization.Charsets;
import com.solberen.webclient.http.MonetHttpFormPart;
import com.solberen.webclient.http.MonetMultipartHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class Apache43Multipart extends Apache43Post implements MonetMultipartHttpRequest {
    private final List<MonetHttpFormPart> parts = new ArrayList<MonetHttpFormPart>();


    public Apache43Multipart() {
        super();
    }

    public Apache43Multipart(String uri) {
        super(uri);
    }


    @Override
    public void addPart(MonetHttpFormPart part) {
        // Each call rebuilds the entity from the full list and replaces the previous one, so it
        // always holds every part added so far, in insertion order.
        parts.add(part);
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        // Charset for multipart header text such as field and file names.
        multipartEntityBuilder.setCharset(Charsets.UTF_8);

        for (MonetHttpFormPart p : parts) {
            // A non-null binary body makes a file part with its file name; otherwise the part is
            // sent as text from getStringBody.
            if (p.getBinaryBody() != null) {
                multipartEntityBuilder.addBinaryBody(p.getName(), p.getBinaryBody(),
                        ContentType.create(p.getContentType(), Charsets.UTF_8), p.getFileName());
            } else {
                multipartEntityBuilder.addTextBody(p.getName(), p.getStringBody(),
                        ContentType.create(p.getContentType(), Charsets.UTF_8));
            }
        }
        setEntity(multipartEntityBuilder.build());
    }

    @Override
    public byte[] getBody() throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        // Writing through writeTo yields the bytes exactly as the entity would send them,
        // boundaries and part headers included.
        getEntity().writeTo(outstream);
        return outstream.toByteArray();
    }
}
