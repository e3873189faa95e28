/*
 * Checked exception that GsonSerializer throws around Gson parse failures, keeping them as the
 * cause.
 */
package com.aldaria.serialization.exception;

public class SerializationException extends Exception {

    public SerializationException() {
        super();
    }

    public SerializationException(final Throwable cause) {
        super(cause);
    }
}
