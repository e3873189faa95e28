/*
 * Collects device positions in a sticky Android service through two location listeners registered
 * with the native location helper: one fires on a minimum distance moved and one on a minimum time
 * interval. Each listener first applies its own gate (the distance validator or the elapsed-time
 * validator) and then hands the fix to saveLocation. saveLocation stores accurate fixes in both
 * coordinate services and counts inaccurate ones in shared preferences. onCreate reads the
 * distance threshold, onStartCommand registers the listeners once per instance, and onDestroy
 * unregisters them.
 */
package com.aldaria.android.android_service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.google.inject.Inject;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.gps.DistanceValidator;
import com.aldaria.driver.core.gps.TimeValidator;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.listener.BaseLocationListener;
import com.aldaria.driver.core.service.LocalCoordinateRecordService;
import com.aldaria.driver.core.service.LocalCoordinateService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.Date;

public class UpdatePositionService extends BaseService {
    @Inject
    LocalCoordinateService localCoordinateService;

    @Inject
    LocalCoordinateRecordService localCoordinateRecordService;

    @Inject
    NativeLocationHelper nativeLocationHelper;

    @Inject
    TimeValidator timeValidator;

    /**
     * Created here rather than injected; the distance listener uses this one instance for the
     * whole life of the service.
     */
    private DistanceValidator distanceValidator = new DistanceValidator();

    private BaseLocationListener distanceLocationListener;
    private BaseLocationListener timeLocationListener;

    /**
     * Read only in onCreate, so a changed default distance is not seen until the service is
     * created again.
     */
    private int distanceMetersToIgnorePosition;

    /**
     * A repeated call reaches onStartCommand again on the running instance rather than building a
     * new one.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, UpdatePositionService.class);
        context.startService(i);
    }

    public static void stop(Context context) {
        Intent i = new Intent(context, UpdatePositionService.class);
        context.stopService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any listener exists, because listeners are only registered from
        // onStartCommand, which runs after onCreate.
        distanceMetersToIgnorePosition = localCoordinateService.getDefaultDistanceMetersToGetPosition();
    }

    private void startGPSCollection(){
        startDistanceLocationListener();
        startTimeLocationListener();
    }

    private void startDistanceLocationListener() {
        LocationParameters.Builder builder = new LocationParameters.Builder();
        builder.setMinDistance(localCoordinateService.getDefaultDistanceMetersToGetPosition());
        builder.setLocationProviders(LocationProviders.POSITION_TRACKING);

        // The field must be assigned first, because the request on the next step passes it to the
        // helper.
        createDistanceLocationListener();

        nativeLocationHelper.requestLocationUpdates(builder.build(), distanceLocationListener);
    }

    private void startTimeLocationListener() {
        LocationParameters.Builder builder = new LocationParameters.Builder();
        // The minimum time is in milliseconds, so a 30-second setting becomes 30000.
        builder.setMinTime(getGpsIntervalMillis());
        builder.setLocationProviders(LocationProviders.POSITION_TRACKING);

        createTimeLocationListener();

        nativeLocationHelper.requestLocationUpdates(builder.build(), timeLocationListener);
    }

    private void createDistanceLocationListener() {
        distanceLocationListener = new BaseLocationListener(nativeLocationHelper) {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    boolean canSaveLocation = distanceValidator.canSaveLocation(location.getLatitude(), location.getLongitude(), distanceMetersToIgnorePosition);
                    if (canSaveLocation) {
                        saveLocation(location, "DISTANCE - timestamp : " + new Date(location.getTime()).toString());
                        // Read-modify-write in shared preferences. It runs only when the distance
                        // check passed and saveLocation returned without throwing, whether or not
                        // the fix was accurate enough to be stored.
                        SharedPreferenceHelper.setInt(SharedPreferenceKey.COORDINATES_DISTANCE.getValue(), SharedPreferenceHelper.getInt(SharedPreferenceKey.COORDINATES_DISTANCE.getValue()) + 1 );
                    } else {
                        logger.e("GM_GPS", "Coordinate ignored for deviation of distance");
                    }
                } catch (MonetException e) {
                    logger.e("GM_GPS", "Error saving the location", e);
                }
            }
        };
    }

    private void createTimeLocationListener() {
        timeLocationListener = new BaseLocationListener(nativeLocationHelper) {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    // Milliseconds are scaled to nanoseconds to match System.nanoTime, for example
                    // 30000 ms times 1000000 gives 30000000000 ns, computed in long arithmetic.
                    switch (timeValidator.timeHasPassedToSaveCoordinates(System.nanoTime(), getGpsIntervalMillis() * 1000000)) {
                        // The first fix and a fix after enough elapsed time are handled the same
                        // way.
                        case FIRST_COORDINATE:
                        case OK:
                            logger.i("GM_GPS", "Saving coordinates");

                            // The counter is incremented before saving, so it also counts fixes
                            // that saveLocation discards or fails to store.
                            SharedPreferenceHelper.setInt(SharedPreferenceKey.COORDINATES_TIME.getValue(), SharedPreferenceHelper.getInt(SharedPreferenceKey.COORDINATES_TIME.getValue()) + 1 );

                            saveLocation(location, "TIME - timestamp : " + new Date(location.getTime()).toString());
                            break;
                        case NOT_ENOUGH_TIME_PASSED:
                            logger.w("GM_GPS", "Not enough time passed to save coordinate");
                            break;
                        default:
                            // IllegalStateException is not a MonetException, so it is not caught
                            // below and leaves onLocationChanged.
                            throw new IllegalStateException("Unknown state while saving gps");
                    }
                } catch (MonetException e) {
                    logger.e("GM_GPS", "Error saving the location", e);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request. Listeners are built only on the first run, so onDestroy
        // removes every listener this instance registered.
        if (distanceLocationListener == null && timeLocationListener == null) {
            startGPSCollection();
        }
        // After the system kills a sticky service it can recreate it, and onCreate and
        // onStartCommand then run again with null listeners, which registers them afresh.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null checks cover a destroy that comes before onStartCommand created the listeners.
        if (nativeLocationHelper != null && distanceLocationListener != null) {
            nativeLocationHelper.removeLocationUpdates(distanceLocationListener);
        }

        if (nativeLocationHelper != null && timeLocationListener != null) {
            nativeLocationHelper.removeLocationUpdates(timeLocationListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized on the service instance, so calls coming from the two listeners are serialized.
     */
    private synchronized void saveLocation(Location location, String locationType) throws MonetException {
        if (nativeLocationHelper.isLocationAccurate(location)) {
            logger.i("GM_GPS", "Saving coordinate, provider " + locationType);

            // The coordinate service saves first; if it throws, the record service is not called
            // and the exception reaches the listener's catch.
            localCoordinateService.save(location);
            localCoordinateRecordService.save(location);
        } else {
            incrementIgnoredCoordinates();
        }
    }

    public void incrementIgnoredCoordinates(){
        // The value is read, incremented and written as separate steps, so the increment is not
        // atomic against other writers of the same key.
        long newIgnoredCoordinatesCount = SharedPreferenceHelper.getLong(SharedPreferenceKey.IGNORED_COORDINATES.getValue()) + 1;
        logger.w("GM_GPS", "You have : "+newIgnoredCoordinatesCount+" ignored coordinates");
        SharedPreferenceHelper.setLong(SharedPreferenceKey.IGNORED_COORDINATES.getValue(), newIgnoredCoordinatesCount);
    }
    
    private long getGpsIntervalMillis() {
        // Seconds are converted to milliseconds, for example 30 becomes 30000; the 1000L operand
        // makes the multiplication use long arithmetic.
        return Long.valueOf(localCoordinateService.getDefaultGPSInterval()*1000L);
    }
}
