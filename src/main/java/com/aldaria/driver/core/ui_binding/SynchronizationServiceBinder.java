/*
 * Callback contract through which synchronization results reach a listener. It covers user logout,
 * route removal, batches of stop and ETA changes, route lifecycle transitions, per-stop outcomes
 * and stops being added, cloned or removed. Each method receives only the affected object or list.
 */
package com.aldaria.driver.core.ui_binding;

import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopChange;

import java.util.List;

public interface SynchronizationServiceBinder {
    public void notifyLogoutUser();
    public void notifyRemovedRoute();
    public void notifyStopChanges(List<StopChange> stopChanges);
    public void notifyEtaStopChanges(List<ETAStop> etaStopChanges);
    /**
     * Route lifecycle notifications each carry the route whose state changed.
     */
    public void notifyStartedRoute(Route routeStarted);
    public void notifyArrivedRoute(Route routeArrived);
    public void notifyDepartedRoute(Route routeDeparted);
    public void notifyCompletedRoute(Route routeCompleted);
    public void notifyRouteProjectedUpdate();

    /**
     * Per-stop outcome notifications, one stop per call.
     */
    public void notifyArrivedStop(Stop stopArrived);
    public void notifyDepartedStop(Stop stopDeparted);
    public void notifyCompletedStop(Stop stopCompleted);
    public void notifyReturnedStop(Stop stopReturned);
    public void notifyRedeliveredStop(Stop stopRedelivered);
    public void notifyCancelledStop(Stop cancelledStop);

    /**
     * Stop membership notifications, one stop per call.
     */
    public void notifyAddedStop(Stop stopAdded);
    public void notifyClonedStop(Stop stopCloned);
    public void notifyRemovedStop(Stop stopRemoved);
}
