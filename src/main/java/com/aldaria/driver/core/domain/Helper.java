/*
 * Models a route helper as a Driver subtype stored through ORMLite with its inherited fields. It
 * adds two in-memory values used when starting hours of service: which time source applies and a
 * resource id.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
@SuppressWarnings("PMD")
public class Helper extends Driver {

    public enum TimeType {
        DRIVER, NOW
    }

    private static final long serialVersionUID = 6796512009551383027L;
    /**
     * These fields are transient and carry no database annotation, so neither Java serialization
     * nor ORMLite keeps them, and they are null after a reload.
     */
    private transient TimeType startHOSTimeType;
    private transient String hosResourceId;

    public String getHosResourceId() {
        return hosResourceId;
    }

    public void setHosResourceId(String HOSStartPicResourceId) {
        this.hosResourceId = HOSStartPicResourceId;
    }

    public TimeType getStartHOSTimeType() {
        return startHOSTimeType;
    }

    public void setStartHOSTimeType(TimeType startHOSTimeType) {
        this.startHOSTimeType = startHOSTimeType;
    }

    /**
     * name and key are fields inherited from Driver.
     */
    @Override
    public String toString() {
        return "Helper: name = " + name + ", key = " + key;
    }

}
