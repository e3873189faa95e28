/*
 * Immutable coordinate triple; all three values are boxed, so any of them may be null.
 */
package com.aldaria.driver.core.domain;

/**
 * A point of an encoded polyline: latitude and longitude in degrees, and the elevation when the
 * line carries one (null otherwise).
 */
public class Point {

    private final Double lat;

    private final Double lon;

    private final Double ele;

    public Point(Double lat, Double lon, Double ele) {
        this.lat = lat;
        this.lon = lon;
        this.ele = ele;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Double getEle() {
        return ele;
    }
}
