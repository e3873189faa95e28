// A plain stand-in for Google Maps' CameraUpdate, made by CameraUpdateFactory and applied by
// GoogleMap (MapRouteActivity, SmartTrackAddNewCustomerActivity).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where the camera goes: a centre and a zoom level.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
