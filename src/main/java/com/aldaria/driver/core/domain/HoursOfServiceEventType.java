package com.aldaria.driver.core.domain;

/**
 * Local enum for HOS event type.
 */
public enum HoursOfServiceEventType {
    /**
     * Saved by name in HoursOfServiceEvent, so renaming a constant breaks stored rows. Reordering
     * does not.
     */
    ON_DUTY, OFF_DUTY, BREAK_START, BREAK_END, LUNCH_START, LUNCH_END, WAIT_START, WAIT_END, DRIVING_START, DRIVING_END
}
