/*
 * Holds only a message string, read through its getter and never set in this class.
 */
package com.solberen.webclient.domain;

/**
 * The older single "errorMessage" form of an error body, which carries only a text.
 */
public class DeprecatedErrorMessage {

    private String message;

    public String getMessage() {
        return message;
    }
}
