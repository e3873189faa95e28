/*
 * Mutable holder for values decoded from a set-up QR code. Setters exist for the fields that
 * screens clear after use, while helper, search and auto have only getters and so keep what was
 * decoded.
 */
package com.aldaria.driver.core.domain;

/**
 * The JSON content of a set-up QR code. Each screen takes the values it needs (server address,
 * locale, login and password, equipment, helper or search text) and clears them, so they are not
 * applied twice. With auto set, the screen goes on without waiting for the user.
 */
public class QrCodeData {

    private String server;

    /**
     * Language of an I18NLocale, for example "en".
     */
    private String locale;

    private String login;

    /**
     * Held as a String for as long as this object lives; setting it to null drops it from this
     * holder.
     */
    private String password;

    /**
     * Equipment key.
     */
    private String equipment;

    /**
     * Helper searched on the helpers screen; search, when set, is used instead.
     */
    private String helper;

    private String search;

    /**
     * A primitive boolean, so a code without an auto entry reads as false and the screen waits for
     * the user.
     */
    private boolean auto;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getHelper() {
        return helper;
    }

    public String getSearch() {
        return search;
    }

    public boolean isAuto() {
        return auto;
    }
}
