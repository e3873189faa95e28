/*
 * Read-only reply to a version check; with no setters, url and checksum stay null unless a
 * reflection-based mapper fills them in.
 */
package com.aldaria.driver.core.domain;

/**
 * The server's answer to a version check: where to download the newer APK and the checksum the
 * download must have. A null url means there is nothing newer.
 */
public class MobileVersionResponse {

    private String url;

    private String checksum;

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }
}
