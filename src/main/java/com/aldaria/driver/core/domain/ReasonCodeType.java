/*
 * Kinds of reason code. The first five share names with ReasonCode's flag columns, plus one for
 * undeliverable.
 */
package com.aldaria.driver.core.domain;

/**
 * Variety of reason codes
 */
public enum ReasonCodeType {
    DELIVERY_REASON_CODE,
    PICKUP_REASON_CODE,
    DAMAGED_REASON_CODE,
    OVER_REASON_CODE,
    SHORT_REASON_CODE,
    UNDELIVERABLE_REASON_CODE
}
