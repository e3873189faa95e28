/*
 * Captures a location for an hours-of-service event. Each start command carries an HOSGeocode, and
 * a timed location listener for it is stored in a map keyed by geocode type. The first fix is
 * written onto the event, which is then queued through HoursOfServiceService. An HOS_END request
 * cancels any pending HOS_START listener. Listeners drop themselves from the map once they get a
 * fix or time out, and any left over are cancelled when the service is destroyed.
 */
package com.aldaria.android.gps.service;

import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.google.inject.Inject;
import com.aldaria.android.android_service.BaseService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.HOSGeocode;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.listener.BaseLocationTimeoutListener;
import com.aldaria.driver.core.listener.GetAccurateLocationTimeoutListener;
import com.aldaria.driver.core.service.HoursOfServiceService;

import java.util.HashMap;
import java.util.Map;

public class HOSGeocodeService extends BaseService {

    @Inject
    NativeLocationHelper locationHelper;
    @Inject
    HoursOfServiceService hoursOfServiceService;

    //Active location listeners by geocode type
    private Map<HOSGeocode.Type, BaseLocationTimeoutListener> listeners = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels listeners still waiting for a fix so that no callback runs after the service is
        // gone.
        for (BaseLocationTimeoutListener listener : listeners.values()) {
            listener.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HOSGeocode hosGeocode = extractParamsFromIntent(intent);
        // Reached when the extras hold no value under the HOS_GEOCODE key.
        if (hosGeocode == null) {
            throw new IllegalArgumentException("Started HOSGeocode service without specifying a " +
                    "type");
        }

        startHourOfServiceEventGeocode(hosGeocode);

        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent, which the extraction above could not handle.
        return START_NOT_STICKY;
    }

    private void startHourOfServiceEventGeocode(HOSGeocode hosGeocode) {
            // The geocode's value must be a HoursOfServiceEvent, otherwise this cast throws.
            HoursOfServiceEvent event = (HoursOfServiceEvent) hosGeocode.getValue();

            BaseLocationTimeoutListener listener = createListener();
            listener.addParameter("HOSGeocode", event);
            // Stored before the switch, so an HOS_END listener is already tracked when the start
            // listener is cancelled; a second request of the same type replaces the earlier map
            // entry.
            listeners.put(hosGeocode.getType(), listener);

            //an end event cancels a pending start event
            switch (hosGeocode.getType()){
                case HOS_END:
                    cancelStartEvent(HOSGeocode.Type.HOS_START);
                    break;
                case HOS_START:
                default:
            }
            locationHelper.requestTimeoutLocationUpdates(createLocationParameters(), listener);
    }

    private void cancelStartEvent(HOSGeocode.Type type) {
        BaseLocationTimeoutListener listener = listeners.get(type);
        if (listener != null){
            listener.cancel();
            listeners.remove(type);
        }
    }

    private LocationParameters createLocationParameters() {
        LocationParameters.Builder builder =
                new LocationParameters.Builder();
        builder.setLocationProviders(LocationProviders.BOTH);
        return builder.build();
    }

    private HOSGeocode extractParamsFromIntent(Intent intent) {
        return (HOSGeocode) intent.getExtras().get(BundleHelper.HOS_GEOCODE.getValue());
    }

    private BaseLocationTimeoutListener createListener() {
        return new GetAccurateLocationTimeoutListener(locationHelper, 300000) {
            @Override
            public void gotLocation(Location location) {
                HoursOfServiceEvent event = (HoursOfServiceEvent) getParameter("HOSGeocode");
                hoursOfServiceService.updateLocationEvent(location, event);
                hoursOfServiceService.insertLocationInQueue(event);
                // Removes the map entry whose value is this listener, whichever type key it was
                // stored under.
                listeners.values().remove(this);
            }

            @Override
            public void noLocation() {

            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                listeners.values().remove(this);
            }
        };
    }
}
