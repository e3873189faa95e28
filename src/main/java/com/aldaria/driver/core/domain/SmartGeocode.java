/*
 * Serializable pairing of an int type code, matched by the TYPE_ constants below, with an array of
 * stops.
 */
package com.aldaria.driver.core.domain;

import java.io.Serializable;
import java.util.Arrays;

public class SmartGeocode implements Serializable {
    private static final long serialVersionUID = 4124564015690004588L;

    public static final int TYPE_ARRIVE_STOP = 1;
    public static final int TYPE_START_SERVICE = 2;

    private int type;
    private Stop[] stops;

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    /**
     * Returns the internal array itself, so changes made through it alter this object.
     */
    public Stop[] getStops() {
        return stops;
    }

    public void setStops(final Stop[] stops) {
        // Copies the array so the caller's later writes to it have no effect here. The Stop
        // elements themselves are shared, and a null argument throws NullPointerException.
        this.stops = Arrays.copyOf(stops, stops.length);
    }
}
