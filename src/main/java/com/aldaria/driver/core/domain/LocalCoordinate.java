/*
 * ORMLite-mapped GPS reading for a piece of equipment. It holds ids for the equipment, its GPS
 * unit and organization, a linked LocalPosition, engine state, speed, odometer and several
 * timestamps. The position lives in its own table and is created and loaded along with this row.
 * LOCATION_TIME names the column holding the reading time, so queries can order or filter by it.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class LocalCoordinate {

    public static final String LOCATION_TIME = "date";

    /**
     * Generated key; a new instance has a null id until ORMLite inserts it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private Integer equipmentId;

    @DatabaseField
    private String equipmentKey;

    @DatabaseField
    private String equipmentGpsUnitId;

    @DatabaseField
    private Integer organizationId;

    /**
     * Stored as the position's id in the coordinateID column. foreignAutoCreate inserts the
     * LocalPosition when this row is created if the position has no id yet. foreignAutoRefresh
     * loads the position back when this row is read.
     */
    @DatabaseField(columnName = "coordinateID", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private LocalPosition position;

    @DatabaseField
    private Boolean engineOn;

    /**
     * DATE_LONG stores the reading time as epoch milliseconds, which compare and sort numerically
     * in queries on the date column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, width = 3, columnName = LOCATION_TIME)
    private Date date;

    /**
     * Speed and odometer use wrapper types, so null stays distinct from a recorded 0.
     */
    @DatabaseField
    private Float speedKmh;

    @DatabaseField
    private Long odometerMeters;

    /**
     * gpsProviderSavedDate, date and savedDate are three separate times, and none is derived from
     * another here. Unlike date, the other two use ORMLite's default Date storage.
     */
    @DatabaseField
    private Date gpsProviderSavedDate;

    @DatabaseField
    private Integer gpsProviderId;

    @DatabaseField
    private Date savedDate;

    public String getEquipmentGpsUnitId() {
        return equipmentGpsUnitId;
    }

    public void setEquipmentGpsUnitId(String equipmentGpsUnitId) {
        this.equipmentGpsUnitId = equipmentGpsUnitId;
    }

    public Integer getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(Integer equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public LocalPosition getPosition() {
        return position;
    }

    public void setPosition(LocalPosition position) {
        this.position = position;
    }

    public Boolean getEngineOn() {
        return engineOn;
    }

    public void setEngineOn(Boolean engineOn) {
        this.engineOn = engineOn;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getSavedDate() {
        return savedDate;
    }

    public void setSavedDate(Date savedDate) {
        this.savedDate = savedDate;
    }

    public Float getSpeedKmh() {
        return speedKmh;
    }

    public void setSpeedKmh(Float speedKmh) {
        this.speedKmh = speedKmh;
    }

    public Long getOdometerMeters() {
        return odometerMeters;
    }

    public void setOdometerMeters(Long odometerMeters) {
        this.odometerMeters = odometerMeters;
    }

    public Date getGpsProviderSavedDate() {
        return gpsProviderSavedDate;
    }

    public void setGpsProviderSavedDate(Date gpsProviderSavedDate) {
        this.gpsProviderSavedDate = gpsProviderSavedDate;
    }

    public Integer getGpsProviderId() {
        return gpsProviderId;
    }

    public void setGpsProviderId(Integer gpsProviderId) {
        this.gpsProviderId = gpsProviderId;
    }

    public String getEquipmentKey() {
        return equipmentKey;
    }

    public void setEquipmentKey(String equipmentKey) {
        this.equipmentKey = equipmentKey;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
