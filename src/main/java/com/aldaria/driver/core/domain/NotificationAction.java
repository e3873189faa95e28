/*
 * Lists the actions a push notification can carry. Blank lines group them into stop actions, route
 * actions, the projection update, and the rest ending with UNKNOWN_ACTION and NONE.
 */
package com.aldaria.driver.core.domain;

/**
 * Push notification actions
 */
public enum NotificationAction {
    ADD_STOP,
    ARRIVE_STOP,
    DEPART_STOP,
    CANCEL_STOP,
    RETURN_STOP,
    REMOVE_STOP,
    REDELIVERY_STOP,

    START_ROUTE,
    ARRIVE_ROUTE,
    DEPART_ROUTE,
    COMPLETE_ROUTE,
    REMOVE_ROUTE,

    ROUTE_PROJECTED_UPDATE,

    UPDATE,
    BIND,
    LOGOUT,

    UNKNOWN_ACTION,
    NONE
}
