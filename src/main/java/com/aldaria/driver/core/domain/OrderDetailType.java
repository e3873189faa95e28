package com.aldaria.driver.core.domain;

/**
 * Types of detail for an order
 */
public enum OrderDetailType {
    /**
     * The only kinds of detail an order distinguishes.
     */
    LINE_ITEM,
    BOX,
    SEPARATOR
}
