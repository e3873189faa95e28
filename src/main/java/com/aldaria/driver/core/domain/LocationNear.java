/*
 * Plain holder, not persisted, for the values of a nearby-location lookup: a centre position, a
 * distance in meters, a description, and skip and maxResults values for paging.
 */
package com.aldaria.driver.core.domain;

public class LocationNear {
    private LocalPosition position;
    /**
     * All fields are wrapper types that start null, so a caller can leave any of them unset.
     * Nothing here supplies defaults or checks ranges.
     */
    private Integer distanceMeters;
    private String description;
    private Integer skip;
    private Integer maxResults;

    public Integer getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(Integer distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSkip() {
        return skip;
    }

    public void setSkip(Integer skip) {
        this.skip = skip;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    public LocalPosition getPosition() {
        return position;
    }

    public void setPosition(LocalPosition position) {
        this.position = position;
    }
}
