/*
 * Registers Android location listeners for GPS, network or both, following a LocationParameters
 * object, and also picks the newest last-known fix and checks a fix's accuracy against a
 * configured threshold. The LocationManager is looked up lazily and cached on this singleton. Each
 * start path asks getAllProviders whether the provider exists before requesting updates. Timeout
 * requests start the listener's timer first and register it after. Position tracking splits the
 * time and distance thresholds into separate GPS requests, and stopping always goes through the
 * listener's own cancel.
 */
package com.aldaria.driver.core.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.listener.BaseLocationListener;
import com.aldaria.driver.core.listener.BaseLocationTimeoutListener;
import com.aldaria.driver.core.service.LocalCoordinateService;

@Singleton
public class NativeLocationHelper {

    //LocationManager solo es creado una vez
    private LocationManager locationManager;
    /**
     * Used only to look up the location system service the first time getLocationManager is
     * called.
     */
    private Context context;

    /**
     * Field-injected, so it is set after the constructor runs; it supplies the accuracy threshold
     * read in isLocationAccurate.
     */
    @Inject
    LocalCoordinateService localCoordinateService;

    @Inject
    public NativeLocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Every use of the manager in this class, and in BaseLocationListener.cancel, goes through
     * this getter, so the cached field is never read before it is set.
     */
    public LocationManager getLocationManager() {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager;
    }

    /**
     * Continuous updates: the listener keeps receiving fixes until removeLocationUpdates cancels
     * it.
     */
    public void requestLocationUpdates(LocationParameters locationParameters, BaseLocationListener baseLocationListener) {
        startLocationUpdates(locationParameters.getLocationProviders(),
                locationParameters.getMinTime(),
                locationParameters.getMinDistance(), baseLocationListener);
    }

    public void requestTimeoutLocationUpdates(LocationParameters locationParameters, BaseLocationTimeoutListener singleLocationTimeoutListener) {
        // The timer is posted before registration, so the timeout counts from the request and
        // still fires if no provider exists and nothing gets registered.
        singleLocationTimeoutListener.startTimeoutEvent();

        startLocationUpdates(locationParameters.getLocationProviders(),
                locationParameters.getMinTime(),
                locationParameters.getMinDistance(), singleLocationTimeoutListener);
    }

    public boolean isGPSProviderEnabled() {
        return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkProviderEnabled() {
        return getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * BOTH registers the same listener on two providers, so it receives fixes from each of them. A
     * null providers value makes the enum switch throw NullPointerException, and any value not
     * handled here throws IllegalStateException.
     */
    private void startLocationUpdates(LocationProviders providers, long minTime, float minDistance, LocationListener locationListener) {
        switch (providers) {
            case GPS:
                startGPSLocationUpdates(minTime, minDistance, locationListener);
                break;
            case NETWORK:
                startNetworkLocationUpdates(minTime, minDistance, locationListener);
                break;
            case BOTH:
                startGPSLocationUpdates(minTime, minDistance, locationListener);
                startNetworkLocationUpdates(minTime, minDistance, locationListener);
                break;
            case POSITION_TRACKING:
                // When neither threshold is positive, POSITION_TRACKING logs and registers
                // nothing, without an error.
                boolean parametersValid = validatePositionTrackerParameters(minTime, minDistance);

                if (parametersValid)
                    startPositionTrackerProviders(minTime, minDistance, locationListener);
                break;
            default:
                throw new IllegalStateException("Invalid location provider type");
        }
    }

    /**
     * Rejects only when both values are non-positive. For example, minTime 0 with minDistance 50
     * passes and yields a single distance request.
     */
    private boolean validatePositionTrackerParameters(long minTime, float minDistance) {
        boolean trackerValid = true;

        if (minTime <= 0 && minDistance <= 0) {
            Log.i("GM_GPS", "Not starting position tracking because both parameters are invalid");
            trackerValid = false;
        }

        return trackerValid;
    }

    private void startPositionTrackerProviders(long minTime, float minDistance, LocationListener locationListener) {
        // Each positive threshold gets its own GPS request with the other threshold set to 0. For
        // example, minTime 30000 and minDistance 100 register a time request and a distance
        // request, the latter on the listener's distanceRequestListener.
        if (minTime > 0)
            startGPSLocationUpdates(minTime, 0, locationListener);

        // The cast is reached only when both thresholds are positive, and then the listener must
        // be a BaseLocationListener. With minTime 0 and minDistance 100, the plain listener is
        // used because there is no time request to replace.
        if (minDistance > 0)
            startGPSLocationUpdates(0, minDistance, minTime > 0 ? ((BaseLocationListener) locationListener).distanceRequestListener : locationListener);
    }

    /**
     * Checks only that the device has the provider, not that it is enabled; when it is absent,
     * nothing is registered and no error is raised.
     */
    private void startGPSLocationUpdates(long minTime, float minDistance, LocationListener locationListener) {
        if (getLocationManager().getAllProviders().contains(LocationManager.GPS_PROVIDER))
            getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
    }

    private void startNetworkLocationUpdates(long minTime, float minDistance, LocationListener locationListener) {
        if (getLocationManager().getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
            getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
    }

    /**
     * Returns the fix with the larger getTime and null when neither provider has one. Ties go to
     * network: GPS 1000 against network 1000 returns the network fix.
     */
    public Location getMostRecentLocation() {
        Location lastGPSLocation = getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location lastNetworkLocation = getLocationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        Location mostRecentLoc = null;

        if (lastGPSLocation != null && lastNetworkLocation == null)
            mostRecentLoc = lastGPSLocation;
        else if (lastNetworkLocation != null && lastGPSLocation == null)
            mostRecentLoc = lastNetworkLocation;
        else if (lastGPSLocation != null && lastNetworkLocation != null) {
            long gpsTime = lastGPSLocation.getTime();
            long networkTime = lastNetworkLocation.getTime();

            if (gpsTime > networkTime)
                mostRecentLoc = lastGPSLocation;
            else
                mostRecentLoc = lastNetworkLocation;
        }

        return mostRecentLoc;
    }

    /**
     * A null listener is ignored. Otherwise cancel unregisters it, and for timeout listeners it
     * also removes the pending timer.
     */
    public void removeLocationUpdates(BaseLocationListener locationListener) {
        if (locationListener != null)
            locationListener.cancel();
    }

    /**
     * The threshold is read on every call, and 0 turns the check off. With a threshold of 25, a
     * fix at 24.9 m passes, while one at 25 m or one without accuracy is rejected.
     */
    public boolean isLocationAccurate(Location location) {
        boolean accurate = true;

        // intValue() drops any fraction before the comparison.
        float maxAccuracy = localCoordinateService.getDefaultAccuracyMetersToIgnorePosition().intValue();

        if (maxAccuracy != 0F) {
            if (!location.hasAccuracy() || location.getAccuracy() >= maxAccuracy) {
                Log.i("GM_GPS", "Coordinate ignored because of high accuracy");
                Log.i("GM_GPS", "Coordinate has accuracy of " + location.getAccuracy() + " which is lower than " + maxAccuracy);
                accurate = false;
            }
        }

        return accurate;
    }
}
