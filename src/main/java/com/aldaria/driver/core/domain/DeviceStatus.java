/*
 * Four states a registered device can be in.
 */
package com.aldaria.driver.core.domain;

public enum DeviceStatus {

    OK,
    CONFIRMATION_REQUIRED,
    BLOCKED,
    UNREGISTERED

}
