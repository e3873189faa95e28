/*
 * Starts and stops SmartGeocodeService to geocode stops. Each request sends a SmartGeocode holding
 * stripped Stop copies with only id and key, plus an integer type: 1 for a single stop or a batch,
 * 2 for the start request on a single stop.
 */
package com.aldaria.android.service;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.gps.service.SmartGeocodeService;
import com.aldaria.driver.core.domain.SmartGeocode;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.ui_binding.StopGeolocationServiceBinder;

import java.util.List;

public class StopGeolocationServiceBinderImpl implements StopGeolocationServiceBinder {

    @Inject
    Context context;

    @Override
    public void setGeoLocaleForStop(Stop stop) {
        // Uses the application context, so the request does not depend on the calling screen's
        // lifetime.
        Intent intent = new Intent(context.getApplicationContext(), SmartGeocodeService.class);
        // Type 1 here matches the batch request; only setGeoLocaleStartService sends type 2.
        intent.putExtra(BundleHelper.SMART_GEOCODE.getValue(), createGeocodeForStop(stop, 1));
        context.getApplicationContext().startService(intent);
    }

    @Override
    public void setGeoLocaleStartService(Stop stop){
        Intent intent = new Intent(context.getApplicationContext(), SmartGeocodeService.class);
        intent.putExtra(BundleHelper.SMART_GEOCODE.getValue(), createGeocodeForStop(stop, 2));
        context.getApplicationContext().startService(intent);
    }

    @Override
    public void setGeoLocaleForStops(List<Stop> stops) {
        // Unlike the single-stop requests, this one starts through the injected context itself.
        Intent intent = new Intent(context, SmartGeocodeService.class);
        intent.putExtra(BundleHelper.SMART_GEOCODE.getValue(), createGeocodeForStops(stops));
        context.startService(intent);
    }

    @Override
    public void stopService() {
        // The intent only names the service class; no extras are needed to stop it.
        Intent intent = new Intent(context.getApplicationContext(), SmartGeocodeService.class);
        context.stopService(intent);
    }

    private SmartGeocode createGeocodeForStops(List<Stop> stops) {
        SmartGeocode smartGeocode = new SmartGeocode();
        smartGeocode.setStops(prepareGeolocationStops(stops));
        smartGeocode.setType(1);

        return smartGeocode;
    }

    private SmartGeocode createGeocodeForStop(Stop stop, int type){
        // Only id and key are copied, keeping the extra small; the service must look up any other
        // stop data itself.
        Stop geolocationStop = new Stop();
        geolocationStop.setId(stop.getId());
        geolocationStop.setKey(stop.getKey());
        SmartGeocode smartGeocode = new SmartGeocode();
        smartGeocode.setType(type);
        smartGeocode.setStops(new Stop[]{geolocationStop});
        return smartGeocode;
    }

    private Stop[] prepareGeolocationStops(List<Stop> stops) {
        // Keeps the input order, so array index i matches list index i; an empty list gives an
        // empty array.
        Stop[] geolocationStops = new Stop[stops.size()];
        for (int i = 0; i < stops.size(); i++) {
            Stop geolocationStop = new Stop();
            geolocationStop.setId(stops.get(i).getId());
            geolocationStop.setKey(stops.get(i).getKey());
            geolocationStops[i] = geolocationStop;
        }
        return geolocationStops;
    }
}
