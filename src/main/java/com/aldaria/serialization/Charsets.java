package com.aldaria.serialization;

import java.nio.charset.Charset;

/**
 * UTF
 */
public final class Charsets {

    /**
     * UTF 8
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

}
