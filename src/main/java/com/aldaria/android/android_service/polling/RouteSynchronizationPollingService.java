/*
 * Polls the route synchronization on a single-thread scheduled executor started from
 * onHandleIntent, keeping the future and executor in static fields so the static stop can cancel
 * them. Every new schedule cancels the previous one before creating its own executor. Each run
 * syncs when a route is loaded and route preview is not on; unlike the ETA poller, a missing
 * configuration does not block the sync.
 */
package com.aldaria.android.android_service.polling;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.service.synchronization.RouteSynchronizationService;
import com.solberen.webclient.exception.MonetException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RouteSynchronizationPollingService extends BasePollingService {
    @Inject
    RouteSynchronizationService routeSynchronizationService;

    /**
     * Static and volatile so that the static stop and cancelOldScheduledThread see the future
     * written from the worker thread in schedule.
     */
    private static volatile ScheduledFuture<?> scheduledFuture;

    private static volatile ScheduledExecutorService scheduledExecutor;

    public RouteSynchronizationPollingService() {
        super(RouteSynchronizationPollingService.class.getSimpleName());
    }

    public static void start(Context context) {
        Intent i = new Intent(context, RouteSynchronizationPollingService.class);
        context.startService(i);
    }

    public static void stop(Context context) {
        Intent i = new Intent(context, RouteSynchronizationPollingService.class);
        context.stopService(i);

        cancelOldScheduledThread();
    }

    @Override
    protected Action getAction() {
        return () -> {
            logger.i("GM_POLLING", "Sync polling `route and stops` running");

            Route route = routeService.getLoadedRouteColumns("id");
            Configuration configuration = configurationService.getConfiguration();
            // A null configuration lets the sync proceed; only an explicit route preview or a
            // missing route skips it.
            if (route == null || (configuration != null && configuration.isRoutePreview())) {
                logger.w("GM_POLLING", "Cancel sync old `route and stops` because hasn't loaded route");
                return;
            }

            routeSynchronizationService.sync();
        };
    }

    @Override
    protected void schedule() {
        final Runnable runnable = () -> {
                try {
                    // Only MonetException is caught; any other exception thrown by one run
                    // suppresses all later runs of the fixed-rate schedule.
                    getAction().run();
                } catch (MonetException e) {
                    logger.e("GM_POLLING", "Error during the `" + getClass().getSimpleName() + "` daemon", e);
                }
        };

        // Cancelled first, so a repeated start replaces the schedule rather than stacking a second
        // executor.
        cancelOldScheduledThread();

        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduledExecutor = scheduler;
        // The first run comes after a 60-second delay, and later runs follow every
        // getSyncFrequencySeconds, for example 120.
        scheduledFuture = scheduler.scheduleAtFixedRate(runnable, 60, getSyncFrequencySeconds(), TimeUnit.SECONDS);
    }

    protected static void cancelOldScheduledThread() {
        if (scheduledFuture != null) {
            Log.w("GM_POLLING", "Cancelling `route and stops` scheduled thread of polling");

            // A false argument lets an in-progress sync complete while preventing further runs.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
        if (scheduledExecutor != null) {
            // shutdown lets the single worker thread end once no task remains.
            scheduledExecutor.shutdown();
            scheduledExecutor = null;
        }
    }
}
