/*
 * Two bare constants with no string key, unlike the UI enums.
 */
package com.aldaria.driver.core.domain;

public enum Version {
    ALDARIA_DRIVER, ALDARIA_UPDATER
}
