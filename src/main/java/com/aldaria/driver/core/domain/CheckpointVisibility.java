package com.aldaria.driver.core.domain;

/**
 * How much checkpoint detail the driver sees, declared from full to none.
 */
public enum CheckpointVisibility {

    /**
     * Checkpoint details are visible to driver
     */
    VISIBLE,

    /**
     * Checkpoint details are partially visible to the driver
     */
    PARTIAL,
    
    /**
     * Checkpoint details are blind to the driver
     */
    BLIND;
}
