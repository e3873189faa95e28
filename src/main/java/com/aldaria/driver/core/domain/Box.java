/*
 * Plain holder of one box key; it has no equals or hashCode, so two boxes with the same key are
 * not equal.
 */
package com.aldaria.driver.core.domain;

/**
 * A box of line items, known only by its box key. Built from line item rows, never stored.
 */
public class Box {

    private String boxKey;

    public String getBoxKey() {
        return boxKey;
    }

    public void setBoxKey(String boxKey) {
        this.boxKey = boxKey;
    }
}
