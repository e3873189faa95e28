/*
 * Subjects a push notification can refer to, from routes and orders to chat and ETA.
 */
package com.aldaria.driver.core.domain;

/**
 * Push notification types
 */
public enum NotificationType {
    ROUTE,
    STOP,
    ORDER,
    LINEITEM,
    START_CHAT,
    SUGGESTED_CUSTOMER,

    ETA,

    DRIVER,

    UNKNOWN_TYPE
}
