/*
 * Holds one device position as an ORMLite row whose latitude, longitude, time, accuracy and speed
 * are filled one by one through setters. The class has no getters, so its values leave only
 * through the database. The id is not generated, so setId must be called before the row is
 * created.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A position reading of the device, copied from an android Location.
 */
@DatabaseTable
public class CoordinateHistory {

    /**
     * Assigned by CoordinateHistoryService from the row count, never generated.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    /**
     * Stored through ORMLite's default handling for java.util.Date; null when setTime was never
     * called.
     */
    @DatabaseField
    private Date time;

    /**
     * Metres, as reported by the location provider.
     */
    @DatabaseField
    private float accuracy;

    /**
     * Metres per second, as reported by the location provider.
     */
    @DatabaseField
    private float speed;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
