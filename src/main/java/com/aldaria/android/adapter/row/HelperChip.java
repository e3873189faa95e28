/*
 * Pairs a Helper with the text its chip shows. Both are plain mutable fields, set by whoever
 * builds the chip list.
 */
package com.aldaria.android.adapter.row;

import com.aldaria.android.component.chip_view.Chip;
import com.aldaria.driver.core.domain.Helper;

/**
 * Chip for one helper of the route, showing the given text.
 */
public class HelperChip implements Chip {

    private String text;
    private Helper helper;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Helper getHelper() {
        return helper;
    }

    public void setHelper(Helper helper) {
        this.helper = helper;
    }
}
