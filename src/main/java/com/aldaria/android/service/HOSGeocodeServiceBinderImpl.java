/*
 * Turns an hours-of-service geocode event into a request for HOSGeocodeService, passing the
 * event's type and value inside an HOSGeocode carried by an Intent.
 */
package com.aldaria.android.service;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.gps.service.HOSGeocodeService;
import com.aldaria.driver.core.domain.HOSGeocode;
import com.aldaria.driver.core.ui_binding.HOSGeocodeServiceBinder;

public class HOSGeocodeServiceBinderImpl implements HOSGeocodeServiceBinder {

    @Inject Context context;

    @Override
    public void onHOSGeocodeEvent(HOSGeocode.Type type, Object value) {
        // Wraps the raw type and value in one object so the service reads a single extra.
        HOSGeocode hosGeocode = new HOSGeocode();
        hosGeocode.setType(type);
        hosGeocode.setValue(value);
        Intent hosGeocodeIntent = new Intent(context, HOSGeocodeService.class);
        // The service must read this extra under the same BundleHelper key to recover the event.
        hosGeocodeIntent.putExtra(BundleHelper.HOS_GEOCODE.getValue(), hosGeocode);
        // Delivery is asynchronous: the method returns before the service handles the event.
        context.startService(hosGeocodeIntent);
    }

}
