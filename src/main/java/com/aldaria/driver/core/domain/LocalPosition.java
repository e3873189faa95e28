/*
 * Maps a bare pair of coordinates to its own table, using boxed Doubles so either value can be
 * left null. Both are set and read through plain accessors.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Latitude and longitude of a coordinate sample, stored in its own row that LocalCoordinate points
 * to (coordinateID).
 */
@DatabaseTable
public class LocalPosition {

    /**
     * Generated on insert; a position sent in a request carries no id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Boxed, so an unset coordinate stays null rather than reading as 0.0.
     */
    @DatabaseField
    private Double latitude;

    @DatabaseField
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
