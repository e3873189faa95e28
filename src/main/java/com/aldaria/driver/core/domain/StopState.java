/*
 * Lists eleven stop states as plain constants with no data or behaviour.
 */
package com.aldaria.driver.core.domain;

/**
 * Represents the stop state.
 *
 */
public enum StopState {
    ARRIVED,
    SERVICE,
    CANCELLED,
    DEPARTED,
    UNDELIVERABLE,
    REDELIVERY,
    REDELIVERED,
    PROJECTED,
    MOVED,
    PENDING,
    UNKNOWN;
}
