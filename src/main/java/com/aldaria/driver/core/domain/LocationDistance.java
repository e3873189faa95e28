/*
 * Plain holder, not persisted, that pairs a Location with its distance in three units.
 */
package com.aldaria.driver.core.domain;

public class LocationDistance {
    private Location location;
    /**
     * Each unit has its own field and setter with no conversion between them, so setting
     * kilometers leaves meters and miles unchanged. Callers must fill every unit they later read,
     * because unset ones stay null.
     */
    private Double distanceInKilometers;
    private Double distanceInMeters;
    private Double distanceInMiles;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Double getDistanceInKilometers() {
        return distanceInKilometers;
    }

    public void setDistanceInKilometers(Double distanceInKilometers) {
        this.distanceInKilometers = distanceInKilometers;
    }

    public Double getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(Double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public Double getDistanceInMiles() {
        return distanceInMiles;
    }

    public void setDistanceInMiles(Double distanceInMiles) {
        this.distanceInMiles = distanceInMiles;
    }
}
