// A plain stand-in for Google Maps' BitmapDescriptor, the marker icon BitmapDescriptorFactory makes
// for MapRouteActivity and SmartTrackAddNewCustomerActivity.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon: either the default marker in a hue, or a bitmap.
 */
public final class BitmapDescriptor {

    private final float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap != null ? "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                              : "default marker, hue " + hue;
    }
}
