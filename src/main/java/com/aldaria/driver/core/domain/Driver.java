/*
 * Stores a driver as a User row extended with licence number and expiry, a smart-track flag and a
 * driver type, under fixed column names. getSmartTrack treats an unset flag as false, and toString
 * shows only the inherited name and key.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Driver extends User {

    /**
     * Serialization version id; change it only when the serialized form must stop matching older
     * data.
     */
    private static final long serialVersionUID = -5719090832576957342L;

    /**
     * Public column names let queries refer to the same columns the annotations declare.
     */
    public static final String COLUMN_LICENSE_NUMBER = "license_number";
    public static final String COLUMN_LICENSE_EXPIRES = "license_expires";
    public static final String COLUMN_DRIVER_TYPE = "driver_type";
    public static final String COLUMN_SMART_TRACK = "smart_track";

    @DatabaseField(columnName = COLUMN_LICENSE_NUMBER)
    private String licenseNumber;
    @DatabaseField(columnName = COLUMN_LICENSE_EXPIRES)
    private Date licenseExpires;
    @DatabaseField(columnName = COLUMN_SMART_TRACK)
    private Boolean smartTrack;

    /**
     * The column holds a DriverType, either DEFAULT or HELPER.
     */
    @DatabaseField(columnName = COLUMN_DRIVER_TYPE)
    private DriverType driverType;

    public Driver() {

    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public Date getLicenseExpires() {
        return licenseExpires;
    }

    public void setLicenseExpires(Date licenseExpires) {
        this.licenseExpires = licenseExpires;
    }

    public Boolean getSmartTrack() {
        // A null flag reads as false, so callers can unbox the result safely.
        return smartTrack == null ? false : smartTrack;
    }

    public void setSmartTrack(Boolean smartTrack) {
        this.smartTrack = smartTrack;
    }

    public DriverType getDriverType() {
        return driverType;
    }

    public void setDriverType(DriverType driverType) {
        this.driverType = driverType;
    }

    @Override
    public String toString() {
        // Uses the inherited name and key fields; licence data is left out of the string.
        return "Driver: name = " + name + ", key = " + key;
    }

    public enum DriverType {
        DEFAULT,
        HELPER
    }
}
