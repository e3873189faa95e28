/*
 * Query-string encoder that works byte by byte on the UTF-8 form of the text.
 */
package com.solberen.webclient.util;

import com.aldaria.serialization.Charsets;

/**
 * Percent-encodes the characters that may not appear in a URL query.
 */
public final class Quoter {

    /**
     * Characters kept as they are besides letters and digits (RFC 3986 query characters).
     */
    private static final String SAFE = "-._~!$&'()*+,;=:@/?";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Quoter() {
    }

    /**
     * Every other character is written as %XX for each of its UTF-8 bytes, the percent sign
     * included. Example: criteria={"maxResults":10} gives criteria=%7B%22maxResults%22:10%7D.
     */
    public static String quote(String text) {
        StringBuilder quoted = new StringBuilder();
        for (byte b : text.getBytes(Charsets.UTF_8)) {
            // Masking turns the signed byte into 0..255, so every non-ASCII byte becomes a char
            // above 127 that matches no safe character and gets encoded. For example, é (bytes C3
            // A9) gives %C3%A9, and a space gives %20.
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || SAFE.indexOf(c) >= 0) {
                quoted.append(c);
            } else {
                quoted.append('%').append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
            }
        }
        return quoted.toString();
    }
}
