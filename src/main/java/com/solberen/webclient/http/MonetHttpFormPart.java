/*
 * Holds one part of a multipart request, either a file's full bytes with its file name or a text
 * body. The file constructor reads the whole file into memory at once. In each case the fields for
 * the other kind stay null.
 */
package com.solberen.webclient.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A wrapper that will hold the information of a part in HttpRequest as multipart request
 */
public class MonetHttpFormPart {

    private String name;
    private String fileName;
    private String contentType;
    private byte[] binaryBody;
    private String stringBody;

    public MonetHttpFormPart(String name, String contentType, File body, String fileName) throws IOException {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;

        FileInputStream fis = new FileInputStream(body);
        try {
            // The stream is closed even when reading fails, and the IOException still reaches the
            // caller.
            this.binaryBody = IOUtils.toByteArray(fis);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    public MonetHttpFormPart(String name, String contentType, String body) {
        this.name = name;
        this.contentType = contentType;
        this.stringBody = body;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBinaryBody() {
        // Returns a copy so callers cannot change the stored bytes; a text part gives null.
        return binaryBody == null ? null : binaryBody.clone();
    }

    public String getStringBody() {
        return stringBody;
    }
}
