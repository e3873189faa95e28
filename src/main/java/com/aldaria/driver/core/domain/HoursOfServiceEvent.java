/*
 * Records one timestamped hours-of-service event with its GPS fix (latitude, longitude, provider,
 * accuracy) and an optional stop, stored as an ORMLite row. The hos link is what lets a
 * HoursOfService's lazy events collection find these rows. Both enum fields are stored as constant
 * names, so renaming a constant breaks reading rows saved under the old name. The driver who
 * actually performed the event exists only in memory.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
@SuppressWarnings("PMD")
public class HoursOfServiceEvent implements Serializable {

    /**
     * Column names
     */

    public static final String COLUMN_HOUR_OF_SERVICE_ID = "HOUROFSERVICEID",
            COLUMN_EVENT_TYPE = "eventType",
            COLUMN_EVENT_TIME = "eventTime";

    /**
     * the id of the record
     */
    @DatabaseField(id = true)
    private Integer id;

    /**
     * Stores the parent record's id in HOUROFSERVICEID. Without auto-refresh, only that id is
     * populated on load.
     */
    @DatabaseField(columnName = COLUMN_HOUR_OF_SERVICE_ID, foreign = true, foreignAutoRefresh = false)
    private HoursOfService hos;

    /**
     * ENUM_STRING writes the constant's name, for example BREAK_START, rather than its position,
     * so reordering constants is harmless but renaming is not.
     */
    @DatabaseField(columnName = COLUMN_EVENT_TYPE, dataType = DataType.ENUM_STRING)
    private HoursOfServiceEventType eventType;

    @DatabaseField(columnName = COLUMN_EVENT_TIME)
    private Date eventTime;

    /**
     * The coordinate fields are boxed and may be null when no fix was recorded.
     */
    @DatabaseField
    private Float latitude;

    @DatabaseField
    private Float longitude;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private MobileGPSProvider coordinateProvider;

    @DatabaseField
    private Integer accuracyMeters;

    /**
     * An optional link to a stop, stored as its id in STOPID and not refreshed on load.
     */
    @DatabaseField(columnName = "STOPID", foreign = true, foreignAutoRefresh = false)
    private Stop stop;

    /**
     * Driver is transient it is not stored in the DB.
     */
    private transient Driver actualDriver;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public HoursOfService getHos() {
        return hos;
    }

    public void setHos(HoursOfService hos) {
        this.hos = hos;
    }

    public HoursOfServiceEventType getEventType() {
        return eventType;
    }

    public void setEventType(HoursOfServiceEventType eventType) {
        this.eventType = eventType;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public MobileGPSProvider getCoordinateProvider() {
        return coordinateProvider;
    }

    public void setCoordinateProvider(MobileGPSProvider coordinateProvider) {
        this.coordinateProvider = coordinateProvider;
    }

    public Integer getAccuracyMeters() {
        return accuracyMeters;
    }

    public void setAccuracyMeters(Integer accuracyMeters) {
        this.accuracyMeters = accuracyMeters;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public Driver getActualDriver() {
        return actualDriver;
    }

    public void setActualDriver(Driver actualDriver) {
        this.actualDriver = actualDriver;
    }
}
