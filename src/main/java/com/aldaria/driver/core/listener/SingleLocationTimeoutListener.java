/*
 * Delivers the first fix to onLocation exactly once and stops the timeout timer on every fix;
 * subclasses still implement onTimeout. The listener stays registered after that first fix, and
 * the next fix makes it cancel itself.
 */
package com.aldaria.driver.core.listener;

import android.location.Location;

import com.aldaria.driver.core.helper.NativeLocationHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SingleLocationTimeoutListener extends BaseLocationTimeoutListener {

    private AtomicBoolean singleLocationProcessed;

    public SingleLocationTimeoutListener(NativeLocationHelper locationHelper, int timeout) {
        super(locationHelper, timeout);

        singleLocationProcessed = new AtomicBoolean(false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs for every fix, so once any fix arrives, onTimeout no longer fires.
        stopTimeoutEvents();

        // The first fix goes to onLocation; any later one unregisters the listener instead.
        if (singleLocationProcessed.compareAndSet(false, true))
            onLocation(location);
        else
            cancel();
    }

    public abstract void onLocation(Location location);
}
