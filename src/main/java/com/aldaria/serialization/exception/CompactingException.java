/*
 * Unchecked exception with no message or cause, carrying only its type.
 */
package com.aldaria.serialization.exception;

public class CompactingException extends RuntimeException {

    public CompactingException() {
        super();
    }
}
