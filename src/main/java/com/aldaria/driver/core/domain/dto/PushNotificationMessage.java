/*
 * Carries one server notification. Every field except apiVersion has only a getter, so those
 * values are filled outside this class. apiVersion is the one value set through a setter.
 */
package com.aldaria.driver.core.domain.dto;

import com.aldaria.driver.core.domain.NotificationAction;
import com.aldaria.driver.core.domain.NotificationType;

import java.io.Serializable;

/**
 * A push notification as the server sends it. type and action say what changed; content is the
 * JSON of a PushNotificationContent. A message that carries only its id is fetched again in full.
 * Lists of messages travel between services as intent extras, hence Serializable.
 */
public class PushNotificationMessage implements Serializable {

    /**
     * Fixed, so a serialized message reads back as long as the fields stay compatible; changing it
     * makes messages serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private NotificationType type;

    private NotificationAction action;

    private String content;

    /**
     * The API version written in front of the JSON in the push payload.
     */
    private long apiVersion;

    public String getId() {
        return id;
    }

    public NotificationType getType() {
        return type;
    }

    public NotificationAction getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public void setApiVersion(long apiVersion) {
        this.apiVersion = apiVersion;
    }
}
