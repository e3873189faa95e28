/*
 * Holds a single string, body; nothing in the class sets it, and callers read it only through
 * getBody.
 */
package com.aldaria.driver.core.domain.dto;

/**
 * The decoded content of a push notification. body is itself JSON: the route, stops, ETA stops or
 * driver the notification is about.
 */
public class PushNotificationContent {

    private String body;

    public String getBody() {
        return body;
    }
}
