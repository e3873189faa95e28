/*
 * Waits for the first fix that passes isLocationAccurate, reports it through gotLocation and
 * stops. Until then it keeps the tightest rejected fix. On timeout or an outside cancel, it
 * reports that fix through gotLocation, or calls noLocation when there is none. An AtomicBoolean
 * lets only one accurate fix be reported.
 */
package com.aldaria.driver.core.listener;

import android.location.Location;

import com.aldaria.driver.core.helper.NativeLocationHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GetAccurateLocationTimeoutListener extends BaseLocationTimeoutListener {

    private AtomicBoolean gotAccurateLocation;
    private Location bestLocation;

    public GetAccurateLocationTimeoutListener(NativeLocationHelper locationHelper, int timeout) {
        super(locationHelper, timeout);
        gotAccurateLocation = new AtomicBoolean(false);
    }

    @Override
    public void onTimeout() {
        cancel();
    }

    @Override
    public void cancel() {
        // On the accurate path, cancel runs after the flag is set, so the fallback is skipped.
        // Without an accurate fix, the stored best or noLocation is reported before unregistering.
        if (!gotAccurateLocation.get()) {
            if (bestLocation != null)
                gotLocation(bestLocation);
            else
                noLocation();
        }

        super.cancel();
    }

    @Override
    public void onLocationChanged(Location location) {

        boolean accurate = locationHelper.isLocationAccurate(location);

        if (accurate) {
            // compareAndSet lets only the first accurate fix through, even when two arrive close
            // together.
            if (gotAccurateLocation.compareAndSet(false, true)) {
                gotLocation(location);
                cancel();
            }
        } else
            compareToPreviousLocation(location);
    }

    private void compareToPreviousLocation(Location location) {
        if (bestLocation == null)
            bestLocation = location;
        else {
            float newLocationAccurancy = location.getAccuracy();
            float localLocationAccurancy = bestLocation.getAccuracy();

            // A smaller getAccuracy is tighter: with a best of 40 m, a new 30 m fix replaces it,
            // while an equal value keeps the older fix.
            if (localLocationAccurancy > newLocationAccurancy)
                bestLocation = location;
        }
    }

    public abstract void gotLocation(Location accurateLocation);

    public abstract void noLocation();
}
