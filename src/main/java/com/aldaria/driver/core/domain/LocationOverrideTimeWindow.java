/*
 * Adds an id and a link to its location on top of the fields of AbstractTimeWindow. The day check
 * and the formatting that Location uses come from the superclass.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A time window of one location that replaces, on its days, the days of the location's time
 * window type.
 */
@DatabaseTable
public class LocationOverrideTimeWindow extends AbstractTimeWindow {

    private static final long serialVersionUID = 1936278617720315404L;

    /**
     * Name of the column holding the owning location's id.
     */
    private static final String LOCATION_ID = "locationId";

    /**
     * Assigned by the server, never generated here.
     */
    @DatabaseField(id = true)
    private Integer id;

    /**
     * Back reference of Location.locationOverrideTimeWindows; only the location id is loaded.
     */
    @DatabaseField(foreign = true, columnName = LOCATION_ID)
    private Location location;

    /**
     * Only the id of the given location is written, into locationId.
     */
    public void setLocation(Location location) {
        this.location = location;
    }
}
