/*
 * Adds a one-shot timeout to a location listener. startTimeoutEvent posts onTimeout to the
 * main-thread handler after timeout milliseconds, and stopTimeoutEvents or cancel removes it.
 * NativeLocationHelper starts the timer before registering the listener. The constructor rejects a
 * timeout of zero or less.
 */
package com.aldaria.driver.core.listener;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldaria.driver.core.helper.NativeLocationHelper;

public abstract class BaseLocationTimeoutListener extends BaseLocationListener {

    private int timeout;
    private Handler mainThreadHandler;

    /**
     * A single runnable instance is kept so that removeCallbacks can find the same object that was
     * posted.
     */
    private Runnable timeoutRunnable = () -> onTimeout();

    public abstract void onTimeout();

    public BaseLocationTimeoutListener(NativeLocationHelper locationHelper, int timeout) {
        super(locationHelper);
        this.timeout = timeout;
        validateTimeout();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    private void validateTimeout() {
        if (timeout <= 0)
            throw new IllegalArgumentException("Timeout must be higher than zero");
    }

    protected void stopTimeoutEvents() {
        Log.i("GM_GPS", "Stopping timeout event");
        getHandler().removeCallbacks(timeoutRunnable);
    }

    private Handler getHandler() {
        if (mainThreadHandler == null)
            mainThreadHandler = new Handler(Looper.getMainLooper());
        return mainThreadHandler;
    }

    public void startTimeoutEvent() {
        // Each call posts the runnable again, so two calls schedule two onTimeout runs;
        // removeCallbacks removes every pending one.
        getHandler().postDelayed(timeoutRunnable, timeout);
    }

    @Override
    public void cancel() {
        // The timer is removed before unregistering, so a cancel from outside cannot be followed
        // by a late onTimeout.
        stopTimeoutEvents();
        super.cancel();
    }
}
