package com.aldaria.driver.core.domain;

/**
 * Represents the placement type of a stop.
 * 
 */
public enum StopPlacementType {

    /**
     * The placement field of StopPlacement holds one of these values.
     */
    BEST_INSERTION, AFTER_STOP, BEFORE_STOP, FIRST, LAST;

}
