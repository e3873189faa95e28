/*
 * Message kinds, with TEXT as the only constant.
 */
package com.aldaria.driver.core.domain;

public enum MessageType {
    TEXT
}
