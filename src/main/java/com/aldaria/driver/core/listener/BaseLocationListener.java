/*
 * Base for the app's location listeners. The default callbacks only log provider events, a
 * per-listener map carries caller data, and cancel unregisters from the system LocationManager
 * through the helper. distanceRequestListener forwards every callback to this object, so subclass
 * overrides handle fixes from both of a position tracking's requests. Subclasses supply the fix
 * handling in onLocationChanged.
 */
package com.aldaria.driver.core.listener;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.aldaria.driver.core.helper.NativeLocationHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLocationListener implements LocationListener {

    /**
     * A plain HashMap with caller-defined keys and values; it has no synchronization.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * Gives cancel access to the LocationManager, and gives subclasses access to
     * isLocationAccurate.
     */
    protected NativeLocationHelper locationHelper;

    /**
     * Takes the distance request of a position tracking that asks for both thresholds: the
     * system keeps one request per listener and provider, so a second request on this listener
     * would replace the time request.
     */
    public final LocationListener distanceRequestListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The qualified call dispatches virtually, so a subclass override of onLocationChanged
            // receives forwarded fixes.
            BaseLocationListener.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle) {
            BaseLocationListener.this.onStatusChanged(provider, status, bundle);
        }

        @Override
        public void onProviderEnabled(String provider) {
            BaseLocationListener.this.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            BaseLocationListener.this.onProviderDisabled(provider);
        }
    };

    public BaseLocationListener(NativeLocationHelper locationManager) {
        this.locationHelper = locationManager;
    }

    /**
     * No-op default; subclasses decide what a fix means.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {

        String currentStatus = getProviderTextualStatus(status);

        Log.i("GM_GPS", provider + " Provider status changed. Current Status : " + currentStatus);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("GM_GPS", provider + "Provider Enabled ");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("GM_GPS", provider + "Provider Disabled ");
    }

    /**
     * Maps the three LocationProvider status constants; any other code reads "Unknown".
     */
    private String getProviderTextualStatus(int status) {
        String providerStatus = "Unknown";

        switch (status) {
            case LocationProvider.AVAILABLE:
                providerStatus = "Available";
                break;
            case LocationProvider.OUT_OF_SERVICE:
                providerStatus = "Out of service";
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                providerStatus = "Temporarily unavailable";
                break;
        }

        return providerStatus;
    }

    /**
     * Putting the same key again overwrites the old value, and getParameter returns null for an
     * absent key.
     */
    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * removeUpdates() drops every registration of this listener, and the distance request that
     * position tracking may have made for it.
     */
    public void cancel() {
        locationHelper.getLocationManager().removeUpdates(this);
        locationHelper.getLocationManager().removeUpdates(distanceRequestListener);
    }
}
