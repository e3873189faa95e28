// A plain stand-in for Google Maps' CameraUpdateFactory, used by MapRouteActivity (stop to stop)
// and SmartTrackAddNewCustomerActivity (the driver's position).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
