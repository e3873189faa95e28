/*
 * Multipart form POST for the OkHttp client. Each addPart rebuilds the whole form from all parts
 * added so far, copies the multipart headers onto the request and stores the encoded form as the
 * POST body, which OkClient later sends under the request's Content-Type. The generate methods
 * build each part's header values.
 */
package com.solberen.webclient.http.okhttp;

import com.aldaria.serialization.Charsets;
import com.solberen.webclient.http.MonetHttpFormPart;
import com.solberen.webclient.http.MonetMultipartHttpRequest;
import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OkMultipart extends OkPost implements MonetMultipartHttpRequest {
    private final List<MonetHttpFormPart> parts = new ArrayList<MonetHttpFormPart>();

    public OkMultipart(String requestUrl) {
        super(requestUrl);
    }

    @Override
    public void addPart(MonetHttpFormPart part) throws IOException {
        // The list keeps insertion order, so parts appear in the body in the order added; every
        // call re-encodes all of them.
        parts.add(part);

        Multipart.Builder builder = new Multipart.Builder();
        builder.type(Multipart.Type.FORM);

        for (MonetHttpFormPart p : parts) {
            if (p.getBinaryBody() != null) {
                // Binary and text parts get the same headers; only the body source differs, chosen
                // by whether getBinaryBody is null.
                builder.addPart(new Part.Builder().contentType(generateContentType(p)).contentDisposition
                        (generateContentDisp(p)).contentEncoding(generateTransferEncoding(p)).body(p
                        .getBinaryBody()).build());
            } else {
                builder.addPart(new Part.Builder().contentType(generateContentType(p)).contentDisposition
                        (generateContentDisp(p)).contentEncoding(generateTransferEncoding(p)).body(p
                        .getStringBody()).build());
            }
        }

        Multipart multipart = builder.build();

        Iterator<Map.Entry<String, String>> iterator = multipart.getHeaders().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            addHeader(entry.getKey(), entry.getValue());
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        multipart.writeBodyTo(out);

        setBody(out.toByteArray());
    }


    /**
     * Example: name "doc" and file name "a.txt" give form-data; name="doc"; filename="a.txt"; a
     * null file name writes only the name parameter. Values are inserted as given, without
     * escaping quotes.
     */
    protected String generateContentDisp(MonetHttpFormPart p) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("form-data; name=\"");
        buffer.append(p.getName());
        buffer.append("\"");
        if (p.getFileName() != null) {
            buffer.append("; filename=\"");
            buffer.append(p.getFileName());
            buffer.append("\"");
        }
        return buffer.toString();
    }

    /**
     * Example: "text/plain" becomes "text/plain; charset=UTF-8", while "text/plain;
     * charset=ISO-8859-1" is kept as is; the test is a plain substring match on "charset", and the
     * content type must be non-null.
     */
    protected String generateContentType(MonetHttpFormPart p) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(p.getContentType());
        if (!p.getContentType().contains("charset")) {
            buffer.append("; charset=");
            buffer.append(Charsets.UTF_8.name());
        }
        return buffer.toString();
    }

    protected String generateTransferEncoding(MonetHttpFormPart p) {
        // "8bit" when a string body is set, else "binary"; the value is passed to the part's
        // contentEncoding.
        return p.getStringBody() != null ? "8bit" : "binary";
    }
}
