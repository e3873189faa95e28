/*
 * Callback for an HOS geocode event type plus an untyped extra value.
 */
package com.aldaria.driver.core.ui_binding;

import com.aldaria.driver.core.domain.HOSGeocode;

public interface HOSGeocodeServiceBinder {
    public void onHOSGeocodeEvent(HOSGeocode.Type eventType, Object extraParam);
}
