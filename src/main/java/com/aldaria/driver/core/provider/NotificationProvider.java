/*
 * Declares the callbacks through which the core reports events to the user: generic notifications
 * and user messages, route start, arrival, departure and completion, stop changes, and ETA
 * updates. It also declares calls to cancel every notification and to signal a user logout.
 * Implementations decide how each event is shown.
 */
package com.aldaria.driver.core.provider;

import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.NotificationInfo;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.UserMessage;

import java.util.List;

public interface NotificationProvider {

    void notify(NotificationInfo notification);

    void notifyUserMessage(UserMessage userMessage);

    void notifyRouteProjectedUpdate();

    void notifyRouteStarted(Route route);

    void notifyRouteArrived(Route route);

    void notifyRouteDeparted(Route route);

    void notifyRouteCompleted(Route route);

    void notifyStopAdded(Stop stop);

    void notifyStopReturned(Stop stop);

    void notifyStopCloned(Stop stop);

    void notifyStopRedelivered(Stop stop);

    void notifyStopRemoved(Stop stop);

    void notifyStopDeparted(Stop stop);

    void notifyStopArrived(Stop stop);

    void notifyStopCompleted(Stop stop);

    void notifyStopCancelled(Stop stop);

    void notifyEtaStopsChanged(List<ETAStop> etaStops);

    void cancelAll();

    void notifyLogoutUser();
}
