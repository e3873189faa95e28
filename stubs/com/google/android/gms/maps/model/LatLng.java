// A plain stand-in for Google Maps' LatLng, used by MapRouteActivity,
// SmartTrackAddNewCustomerActivity and DownloadRoutePath.
package com.google.android.gms.maps.model;

/**
 * A point on the map in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given in this stub; LatLng clamps latitude to the range -90 to 90 and wraps
        // longitude into -180 to 180.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ")";
    }
}
