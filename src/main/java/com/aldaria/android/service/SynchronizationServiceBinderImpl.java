/*
 * Turns route, stop, ETA and session events into Android broadcasts and, for most of them, into
 * calls on the injected NotificationProvider. Each notify method builds an Intent whose action
 * names the event and sends it through the injected Context, then forwards the same domain object
 * to the provider, so the broadcast is always sent before the provider call runs. Stop events also
 * carry the stop's key as an extra under BundleHelper.STOP_KEY. notifyStopChanges is the batch
 * entry point: it reads the change strings of each StopChange and routes each one to the matching
 * single-event method.
 */
package com.aldaria.android.service;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopChange;
import com.aldaria.driver.core.provider.NotificationProvider;
import com.aldaria.driver.core.ui_binding.SynchronizationServiceBinder;

import java.util.List;

public class SynchronizationServiceBinderImpl implements SynchronizationServiceBinder {

    /**
     * Both fields are filled by Guice field injection, and every notify method dereferences
     * context, so calling any of them before injection fails with a NullPointerException.
     */
    @Inject
    Context context;
    @Inject
    NotificationProvider notificationProvider;

    @Override
    public void notifyStartedRoute(Route route) {
        // The Intent carries only an action and no extras, so receivers learn that a route started
        // but get no route data from the broadcast; the Route itself goes only to the provider.
        Intent intent = new Intent();
        intent.setAction("com.aldaria.android.START_ROUTE");
        context.sendBroadcast(intent);
        notificationProvider.notifyRouteStarted(route);

    }

    @Override
    public void notifyArrivedRoute(Route route) {
        Intent intent = new Intent();
        intent.setAction("com.aldaria.android.ARRIVE_ROUTE");
        context.sendBroadcast(intent);
        notificationProvider.notifyRouteArrived(route);

    }

    @Override
    public void notifyDepartedRoute(Route route) {
        Intent intent = new Intent();
        intent.setAction("com.aldaria.android.DEPART_ROUTE");
        context.sendBroadcast(intent);
        notificationProvider.notifyRouteDeparted(route);

    }

    @Override
    public void notifyCompletedRoute(Route route) {
        Intent intent = new Intent();
        intent.setAction("com.aldaria.android.COMPLETE_ROUTE");
        context.sendBroadcast(intent);
        notificationProvider.notifyRouteCompleted(route);

    }

    /**
     * Unlike the other route events, removal takes no Route and calls nothing on the notification
     * provider; only the broadcast is sent.
     */
    @Override
    public void notifyRemovedRoute() {
        Intent intent = new Intent();
        intent.setAction("com.aldaria.android.REMOVE_ROUTE");
        context.sendBroadcast(intent);

    }

    @Override
    public void notifyEtaStopChanges(List<ETAStop> etaStops) {
        // The ETA list is not put into the broadcast; receivers get only the action, while the
        // list itself goes to the provider.
        Intent intent = new Intent();
        intent.setAction("com.aldaria.android.ETA_STOP_CHANGED");
        context.sendBroadcast(intent);
        notificationProvider.notifyEtaStopsChanged(etaStops);
    }

    /**
     * Changes are handled in list order and, within one StopChange, in the order of its change
     * strings, so a change listing arrivedStop then departedStop fires the arrive broadcast and
     * notification before the depart ones. A null list, or a null change string reaching the
     * switch, throws a NullPointerException.
     */
    @Override
    public void notifyStopChanges(List<StopChange> stopChangeList) {
        for (StopChange stopChange : stopChangeList) {
            for (String stopEvent : stopChange.getChanges()) {
                // Strings that match no case fall through this switch, which has no default, and
                // produce no broadcast or notification.
                switch (stopEvent) {
                    case "newStop":
                        this.notifyAddedStop(stopChange.getStop());
                        break;
                    case "deletedStop":
                        this.notifyRemovedStop(stopChange.getStop());
                        break;
                    case "cancelledStop":
                        this.notifyCancelledStop(stopChange.getStop());
                        break;
                    case "redeliveryStop":
                        this.notifyRedeliveredStop(stopChange.getStop());
                        break;
                    case "returnedStop":
                        this.notifyReturnedStop(stopChange.getStop());
                        break;
                    case "arrivedStop":
                        this.notifyArrivedStop(stopChange.getStop());
                        break;
                    case "departedStop":
                        this.notifyDepartedStop(stopChange.getStop());
                        break;
                    case "completedStop":
                        this.notifyCompletedStop(stopChange.getStop());
                        break;
                    // A reorder is not tied to one stop: it triggers a route-projected update and
                    // ignores the stop, so three reordered stops in one batch send that update
                    // three times.
                    case "reorderedStop":
                        this.notifyRouteProjectedUpdate();
                        break;
                    case "clonedStop":
                        this.notifyClonedStop(stopChange.getStop());
                        break;
                }
            }
        }
    }

    @Override
    public void notifyAddedStop(Stop stop) {
        // Each single-stop method follows this shape: a broadcast whose only extra is the stop
        // key, then the provider call; the stop must be non-null because getKey is called on it.
        Intent intent = new Intent("com.aldaria.android.ADD_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
        notificationProvider.notifyStopAdded(stop);

    }

    @Override
    public void notifyArrivedStop(Stop stop) {
        Intent intent = new Intent("com.aldaria.android.ARRIVE_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
        notificationProvider.notifyStopArrived(stop);
    }

    @Override
    public void notifyDepartedStop(Stop stop) {
        Intent intent = new Intent("com.aldaria.android.DEPART_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
        notificationProvider.notifyStopDeparted(stop);
    }

    @Override
    public void notifyCancelledStop(Stop stop) {
        Intent intent = new Intent("com.aldaria.android.CANCEL_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
        notificationProvider.notifyStopCancelled(stop);
    }

    @Override
    public void notifyReturnedStop(Stop stop) {
        Intent intent = new Intent("com.aldaria.android.RETURN_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
        notificationProvider.notifyStopReturned(stop);

    }

    @Override
    public void notifyRemovedStop(Stop stop) {
        Intent intent = new Intent("com.aldaria.android.REMOVE_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
        notificationProvider.notifyStopRemoved(stop);

    }

    @Override
    public void notifyRedeliveredStop(Stop stop) {
        Intent intent = new Intent("com.aldaria.android.REDELIVERY_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
        notificationProvider.notifyStopRedelivered(stop);
    }

    @Override
    public void notifyCompletedStop(Stop stop) {
        Intent intent = new Intent("com.aldaria.android.COMPLETE_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
        notificationProvider.notifyStopCompleted(stop);
    }

    @Override
    public void notifyClonedStop(Stop stop) {
        // Cloned stops are only broadcast; no provider method is called for them.
        Intent intent = new Intent("com.aldaria.android.CLONED_STOP");
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
        context.sendBroadcast(intent);
    }

    @Override
    public void notifyRouteProjectedUpdate() {
        Intent intent = new Intent("com.aldaria.android.ROUTE_PROJECTED_UPDATE");
        context.sendBroadcast(intent);
        notificationProvider.notifyRouteProjectedUpdate();
    }

    @Override
    public void notifyLogoutUser() {
        // Logout carries no extras and no domain object; it is broadcast and then passed to the
        // provider.
        Intent intent = new Intent("com.aldaria.android.LOGOUT_USER");
        context.sendBroadcast(intent);
        notificationProvider.notifyLogoutUser();
    }
}
