/*
 * Callback invoked with the chip the user clicked.
 */
package com.aldaria.android.component.chip_view;

public interface OnChipClickListener {
    void onChipClick(Chip chip);
}
