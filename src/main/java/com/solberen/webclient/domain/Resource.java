/*
 * Holds a text's key, its value and its displayable message, filled by setters or by the
 * two-argument constructor.
 */
package com.solberen.webclient.domain;

/**
 * A translatable text: its resource key, its value and the i18n message shown to the user.
 */
public class Resource {

    private String key;
    private String value;
    private String i18nMessage;

    public Resource() {
    }

    /**
     * The arguments come message first, then key, which is the reverse of the field order; value
     * stays null.
     */
    public Resource(String i18nMessage, String key) {
        this.i18nMessage = i18nMessage;
        this.key = key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getI18nMessage() {
        return i18nMessage;
    }

    public void setI18nMessage(String i18nMessage) {
        this.i18nMessage = i18nMessage;
    }
}
