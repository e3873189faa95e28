/*
 * Pairs a request kind with the event object it concerns, so one serializable message can carry
 * any of the three geocode requests.
 */
package com.aldaria.driver.core.domain;

import java.io.Serializable;

/**
 * Asks HOSGeocodeService to find the position for an hours of service event. It travels as an
 * intent extra, so the value must be serializable too (a HoursOfServiceEvent).
 */
public class HOSGeocode implements Serializable {

    private static final long serialVersionUID = -4557961651129325384L;

    /**
     * The hours of service event whose position is wanted. An HOS_END cancels a pending
     * HOS_START.
     */
    public enum Type {
        START_DUTY,
        HOS_START,
        HOS_END
    }

    private Type type;

    /**
     * Typed as Object, so the caller must cast it back, and nothing checks it is serializable; a
     * non-serializable value fails only when the whole object is serialized.
     */
    private Object value;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
