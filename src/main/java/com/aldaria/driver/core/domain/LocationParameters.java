/*
 * Location-request settings built through the nested Builder: a minimum time, a minimum distance
 * and a required LocationProviders value. The Builder starts both minimums at 0. build() passes
 * the Builder to the constructor, which copies its values and then validates them. The class
 * exposes no setters, so values are fixed once built.
 */
package com.aldaria.driver.core.domain;

public class LocationParameters {

    private static final long DEFAULT_MIN_TIME = 0;
    private static final float DEFAULT_MIN_DISTANCE = 0;

    private long minTime;
    private float minDistance;
    private LocationProviders locationProviders;

    public LocationParameters(Builder builder) {
        this.minTime = builder.minTime;
        this.minDistance = builder.minDistance;
        this.locationProviders = builder.locationProviders;
        validate();
    }

    public long getMinTime() {
        return minTime;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public LocationProviders getLocationProviders() {
        return this.locationProviders;
    }

    private void validate() {
        // Only the provider is checked. A Builder built without setLocationProviders throws
        // IllegalStateException here, while any minTime or minDistance, even a negative one, is
        // accepted.
        if (this.locationProviders == null) {
            throw new IllegalStateException("You must specify a location provider");
        }
    }

    public static class Builder {
        private long minTime;
        private float minDistance;
        private LocationProviders locationProviders;

        public Builder() {
            this.minTime = DEFAULT_MIN_TIME;
            this.minDistance = DEFAULT_MIN_DISTANCE;
        }

        public LocationParameters build() {
            return new LocationParameters(this);
        }

        /**
         * Setters return void, so calls cannot be chained. For example, setting GPS and then
         * calling build() yields minTime 0 and minDistance 0.
         */
        public void setMinTime(long minTime) {
            this.minTime = minTime;
        }

        public void setMinDistance(float minDistance) {
            this.minDistance = minDistance;
        }

        public void setLocationProviders(LocationProviders locationProviders) {
            this.locationProviders = locationProviders;
        }
    }
}
