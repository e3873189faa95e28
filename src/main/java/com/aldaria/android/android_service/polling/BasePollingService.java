/*
 * Defines the shared base for polling services. Handling an intent only calls the subclass's
 * schedule, and subclasses supply the periodic action. getSyncFrequencySeconds derives the polling
 * period from the loaded configuration and falls back to two minutes.
 */
package com.aldaria.android.android_service.polling;

import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;
import com.aldaria.android.android_service.BaseIntentService;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.RouteService;

public abstract class BasePollingService extends BaseIntentService {
    @Inject
    RouteService routeService;
    @Inject
    ConfigurationService configurationService;

    public BasePollingService(String serviceName) {
        super(serviceName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract Action getAction();

    protected abstract void schedule();

    @Override
    protected void onHandleIntent(Intent i) {
        schedule();
    }

    /**
     * For example, a configured 5 minutes gives 300 seconds, while a missing or invalid setting
     * gives 120.
     */
    protected int getSyncFrequencySeconds() {
        int syncStopSeconds = 60*2; //On default is two minutes
        if(validateStopSyncTime()){
            Configuration configuration = configurationService.getConfiguration();
            syncStopSeconds = configuration.getMinutesToMobileSyncStops()*60;
        }
        return syncStopSeconds;
    }

    /**
     * The last check rejects minute values whose product with 60 overflows int into a negative
     * number.
     */
    private boolean validateStopSyncTime() {
        Configuration configuration = configurationService.getConfiguration();
        return configuration != null
                && configuration.getMinutesToMobileSyncStops() != null
                && configuration.getMinutesToMobileSyncStops() > 0
                && (configuration.getMinutesToMobileSyncStops() * 60) >= 0;
    }
}
