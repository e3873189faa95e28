/*
 * ORMLite-mapped flat copy of a GPS reading. It has the same equipment, organization, engine,
 * speed, odometer and timestamp fields as LocalCoordinate, but stores latitude and longitude
 * inline instead of linking a position row. Its id is supplied by the caller rather than
 * generated.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class LocalCoordinateRecord {

    public static final String LOCATION_TIME = "date";

    /**
     * Not generated, so the caller must set the id before creating the row. Creating two records
     * with the same id conflicts on the primary key.
     */
    @DatabaseField(id = true)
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
     * Primitive floats, so an unset coordinate reads 0 rather than null and cannot be told apart
     * from a real 0 value.
     */
    @DatabaseField
    private float latitude;

    @DatabaseField
    private float longitude;

    @DatabaseField
    private Boolean engineOn;

    /**
     * Uses ORMLite's default Date storage, not the DATE_LONG type that LocalCoordinate uses,
     * although both tables name the column date.
     */
    @DatabaseField(columnName = LOCATION_TIME)
    private Date date;

    /**
     * Wrapper types keep null distinct from zero for speed and odometer.
     */
    @DatabaseField()
    private Float speedKmh;

    @DatabaseField
    private Long odometerMeters;

    @DatabaseField
    private Date gpsProviderSavedDate;

    @DatabaseField
    private Integer gpsProviderId;

    /**
     * savedDate, gpsProviderSavedDate and date are each set independently; nothing here fills any
     * of them.
     */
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

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
