/*
 * Runs the ETA stop synchronization on a single-thread scheduled executor started from
 * onHandleIntent. The future and executor are static, so the static stop can cancel a schedule
 * created by any instance. Each new schedule first cancels the previous one. Each run skips the
 * sync unless a route is loaded, a configuration exists and route preview is off.
 */
package com.aldaria.android.android_service.polling;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.service.synchronization.ETAStopSynchronizationService;
import com.solberen.webclient.exception.MonetException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ETAStopSynchronizationPollingService extends BasePollingService {
    @Inject
    ETAStopSynchronizationService etaStopSynchronizationService;

    /**
     * Static and volatile so that the static stop and cancelOldScheduledThread see the future
     * written from the worker thread in schedule.
     */
    private static volatile ScheduledFuture<?> scheduledFuture;

    private static volatile ScheduledExecutorService scheduledExecutor;

    public ETAStopSynchronizationPollingService() {
        super(ETAStopSynchronizationPollingService.class.getSimpleName());
    }

    public static void start(Context context) {
        Intent i = new Intent(context, ETAStopSynchronizationPollingService.class);
        context.startService(i);
    }

    public static void stop(Context context) {
        Intent i = new Intent(context, ETAStopSynchronizationPollingService.class);
        context.stopService(i);

        cancelOldScheduledThread();
    }

    @Override
    protected Action getAction() {
        return () -> {
            logger.i("GM_POLLING", "Sync polling `eta stops` running");

            // Only used as a presence check for a loaded route.
            Route route = routeService.getLoadedRouteColumns("id");
            Configuration configuration = configurationService.getConfiguration();
            if (route == null || configuration == null || configuration.isRoutePreview()) {
                logger.w("GM_POLLING", "Cancel sync `eta stops` because hasn't loaded route");
                return;
            }

            etaStopSynchronizationService.sync();
        };
    }

    @Override
    protected void schedule() {
        final Runnable runnable = () -> {
            try {
                // Only MonetException is caught here; under ScheduledExecutorService rules, any
                // other exception from one run suppresses every later run of this schedule.
                getAction().run();
            } catch (MonetException e) {
                logger.e("GM_POLLING", "Error during the `" + getClass().getSimpleName() + "` daemon", e);
            }
        };

        // Cancelled first, so a repeated start replaces the previous schedule instead of adding a
        // second executor.
        cancelOldScheduledThread();

        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduledExecutor = scheduler;
        // The first run comes 60 seconds after scheduling, and later runs follow at the configured
        // period, for example every 120 seconds by default.
        scheduledFuture = scheduler.scheduleAtFixedRate(runnable, 60, getSyncFrequencySeconds(), TimeUnit.SECONDS);
    }

    protected static void cancelOldScheduledThread() {
        if (scheduledFuture != null) {
            Log.w("GM_POLLING", "Cancelling old `eta stops` scheduled thread of polling");

            // Passing false lets a sync that is already running finish; it only prevents further
            // runs.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
        if (scheduledExecutor != null) {
            // shutdown stops the executor from taking new tasks so its thread can end once idle.
            scheduledExecutor.shutdown();
            scheduledExecutor = null;
        }
    }
}
