/*
 * Abstract broadcast receiver whose onReceive first fills its @Inject fields through RoboGuice and
 * then calls handleReceive, which subclasses implement.
 */
package com.aldaria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.driver.core.logger.Logger;

import roboguice.RoboGuice;

/**
 * Base of the app's broadcast receivers: members are injected on every broadcast, before
 * handleReceive runs. A manifest receiver's context is not a RoboGuice context, so the members are
 * injected through the application.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * Null until the first onReceive injects it.
     */
    @Inject
    protected Logger logger;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used whatever context the broadcast arrives with.
        RoboGuice.injectMembers(context.getApplicationContext(), this);
        handleReceive(context, intent);
    }

    /**
     * Handles one broadcast, on the main thread, with the injected members set.
     */
    protected abstract void handleReceive(Context context, Intent intent);
}
