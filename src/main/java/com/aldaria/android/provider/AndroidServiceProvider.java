/*
 * Starts and stops the app's background Android services: GPS position updates, chat, route
 * synchronization polling and ETA stop synchronization polling. Each start first asks
 * PollingHandlerService whether that service may run, and the GPS start also needs
 * LocalCoordinateService to agree. Stopping ignores those checks and stops every service. All of
 * this goes through the injected Context.
 */
package com.aldaria.android.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.android.android_service.UpdatePositionService;
import com.aldaria.android.android_service.polling.ETAStopSynchronizationPollingService;
import com.aldaria.android.android_service.polling.RouteSynchronizationPollingService;
import com.aldaria.android.service.PollingHandlerService;
import com.aldaria.driver.core.provider.ServiceProvider;
import com.aldaria.driver.core.service.LocalCoordinateService;

/**
 * Service provider for android
 */
@Singleton
public class AndroidServiceProvider implements ServiceProvider {

    /**
     * These collaborators are injected into fields after the empty constructor runs, so they are
     * still null inside the constructor.
     */
    @Inject
    Context context;
    @Inject
    PollingHandlerService pollingHandlerService;
    @Inject
    LocalCoordinateService localCoordinateService;

    @Inject
    public AndroidServiceProvider() {
    }

    /**
     * Each start method applies its own gate, so any subset of the four services may actually
     * start. The chat service is started with the injected context field.
     */
    public void startServices() {
        startGpsService();
        startChatService(context);
        startRouteAndStopSynchronizationService();
        startEtaStopSynchronizationService();
    }

    /**
     * Stops all four services whatever their gates said at start time, so it works as a blanket
     * shutdown.
     */
    public void stopServices() {
        ETAStopSynchronizationPollingService.stop(context);
        RouteSynchronizationPollingService.stop(context);
        UpdatePositionService.stop(context);
        ChatService.stop(context);
    }

    public void stopGpsService() {
        UpdatePositionService.stop(context);
    }

    public void startGpsService() {
        // Both gates must pass. For example, if polling allows GPS but LocalCoordinateService says
        // no, UpdatePositionService is not started.
        if (pollingHandlerService.canStartGPSService() && localCoordinateService.shouldStartGps()) {
            UpdatePositionService.start(context);
        }
    }

    public void startRouteAndStopSynchronizationService() {
        // This gate is shared with the ETA service, so the two polling services are allowed or
        // blocked together.
        if (pollingHandlerService.canStartPollingServices()) {
            RouteSynchronizationPollingService.start(context);
        }
    }

    public void startEtaStopSynchronizationService() {
        if (pollingHandlerService.canStartPollingServices()) {
            ETAStopSynchronizationPollingService.start(context);
        }
    }

    /**
     * Uses the Context passed in rather than the injected field.
     */
    public void startChatService(Context context) {
        if (pollingHandlerService.canStartChatService()) {
            ChatService.start(context);
        }
    }
}
