// A plain stand-in for Google Maps' BitmapDescriptorFactory, used by MapRouteActivity and
// SmartTrackAddNewCustomerActivity for marker icons.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker icons. Hues are degrees on the colour wheel.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        // Any hue is accepted in this stub; the Maps library rejects hues that are not at least 0
        // and below 360.
        return new BitmapDescriptor(hue, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0.0f, image);
    }
}
