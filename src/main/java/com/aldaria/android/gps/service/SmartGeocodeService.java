/*
 * Collects a location for a set of stops and hands it to StopService. Each start command carries a
 * SmartGeocode whose numeric type picks the request: 1 for a stop geocode, reported as
 * GEOLOCATION, and 2 for a stop service start, reported as GEOLOCATION_START_SERVICE. Each request
 * builds a timed location listener that carries the stops as a parameter. The listener is added to
 * a list, and the location helper is asked for updates from both providers. Listeners still
 * pending are cancelled when the service is destroyed.
 */
package com.aldaria.android.gps.service;

import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.google.inject.Inject;
import com.aldaria.android.android_service.BaseService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.domain.SmartGeocode;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.listener.BaseLocationListener;
import com.aldaria.driver.core.listener.GetAccurateLocationTimeoutListener;
import com.aldaria.driver.core.service.StopService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartGeocodeService extends BaseService {
    @Inject
    NativeLocationHelper locationHelper;
    @Inject
    StopService stopService;

    /**
     * Holds every listener started by this instance. Only the stop geocode listener removes
     * itself, and only on timeout; all others remain until onDestroy cancels them.
     */
    private List<BaseLocationListener> listeners = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelled before the base teardown so that no listener delivers a position into a
        // destroyed service.
        cancelLocationEvents();
        super.onDestroy();
    }

    private void cancelLocationEvents() {
        for (BaseLocationListener baseLocationListener : listeners) {
            baseLocationListener.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SmartGeocode smartGeocode = getSmartGeocodeFromIntent(intent);

        // Reached when the extras hold nothing under the SMART_GEOCODE key; an unknown type is
        // rejected later, in the switch.
        if (smartGeocode == null) {
            throw new IllegalArgumentException("Started Smart Geocode Service without a valid type");
        }

        startSmartGeocodeCollection(smartGeocode);

        return START_NOT_STICKY;
    }

    private SmartGeocode getSmartGeocodeFromIntent(Intent intent) {
        SmartGeocode smartGeocode = (SmartGeocode) intent.getExtras().get(BundleHelper.SMART_GEOCODE.getValue());
        return smartGeocode;
    }

    private void startSmartGeocodeCollection(SmartGeocode smartGeocode) {
        // Any type other than 1 or 2 throws, so callers must set one of these two values.
        switch (smartGeocode.getType()) {
            case 1: // stop geocode
                startStopSmartGeocode(smartGeocode.getStops());
                break;
            case 2: // stop service start geocode
                startStopServiceSmartGeocode(smartGeocode.getStops());
                break;
            default:
                throw new IllegalArgumentException("Invalid Smart Geocode Type");
        }
    }

    private void startStopSmartGeocode(Stop[] stops) {
        GetAccurateLocationTimeoutListener listener =
                new GetAccurateLocationTimeoutListener(locationHelper, 300000) {
                    @Override
                    public void gotLocation(Location location) {
                        Stop[] parameter = (Stop[]) getParameter("stops");
                        stopService.updatePosition(location, Arrays.asList(parameter), AldariaServices.GEOLOCATION);
                    }

                    @Override
                    public void noLocation() {

                    }

                    @Override
                    public void onTimeout() {
                        super.onTimeout();
                        // Removing on timeout keeps the list from growing across repeated
                        // requests. A listener that got a fix stays listed until destroy.
                        listeners.remove(this);
                    }
                };
        listener.addParameter("stops", stops);
        listeners.add(listener);
        locationHelper.requestTimeoutLocationUpdates(createLocationParameters(), listener);
    }

    private void startStopServiceSmartGeocode(Stop[] stops) {
        // Works like the stop geocode request except for the service reported to StopService, and
        // it keeps the inherited timeout handling, so it never leaves the list on its own.
        GetAccurateLocationTimeoutListener listener =
                new GetAccurateLocationTimeoutListener(locationHelper, 300000) {
                    @Override
                    public void gotLocation(Location location) {
                        Stop[] parameter = (Stop[]) getParameter("stops");
                        stopService.updatePosition(location, Arrays.asList(parameter), AldariaServices.GEOLOCATION_START_SERVICE);
                    }

                    @Override
                    public void noLocation() {

                    }
                };
        listener.addParameter("stops", stops);
        listeners.add(listener);
        locationHelper.requestTimeoutLocationUpdates(createLocationParameters(), listener);
    }

    private LocationParameters createLocationParameters() {
        LocationParameters.Builder builder =
                new LocationParameters.Builder();
        // Requests updates from both providers the helper supports, so a fix can come from either.
        builder.setLocationProviders(LocationProviders.BOTH);
        return builder.build();
    }
}
