/*
 * Collects device state through setters only, to be sent as a request body. Every field stays null
 * until it is set, so a partly filled log simply carries nulls.
 */
package com.aldaria.driver.core.domain;

/**
 * State of the device sent to the server's device log: battery, phone, network address and, when
 * a position was found in time, where it is. Not stored.
 */
public class MobileDeviceLog {

    /**
     * Carries only the device id.
     */
    private MobileDevice device;

    /**
     * Boxed, so null means the level was not read.
     */
    private Integer batteryLevel;

    private String phoneNumber;

    private String simSerialNumber;

    /**
     * Carries only the driver's id; null when no driver is current.
     */
    private User user;

    private String fromIP;

    /**
     * Position fields stay null when no position was found before the timeout.
     */
    private Float latitude;

    /**
     * Set together with latitude; both are null when no position was found.
     */
    private Float longitude;

    /**
     * Metres.
     */
    private Integer accuracy;

    /**
     * Null unless a setter call supplies it.
     */
    private MobileGPSProvider gpsProvider;

    public void setDevice(MobileDevice device) {
        this.device = device;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSimSerialNumber(String simSerialNumber) {
        this.simSerialNumber = simSerialNumber;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setFromIP(String fromIP) {
        this.fromIP = fromIP;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public void setGpsProvider(MobileGPSProvider gpsProvider) {
        this.gpsProvider = gpsProvider;
    }
}
