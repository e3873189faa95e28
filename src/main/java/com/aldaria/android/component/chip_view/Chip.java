package com.aldaria.android.component.chip_view;

/**
 * Marker interface with no methods, used as the item type passed to chip click callbacks.
 */
public interface Chip {
}
