/*
 * Turns route push notifications into local route updates, but only while a route is loaded.
 * Pushes read from the intent are grouped by action, and each non-empty group becomes an Action
 * run through the base class's createActionObservable. Before changing anything, each Action
 * checks that the pushes name the loaded route's id and re-reads the route from the network.
 * Start, arrive and depart then store the fetched fields and notify the binder when the matching
 * timestamp differs from the loaded copy. Complete and remove instead clear route data and turn
 * off route preview. The stream's subscription is kept in compositeSubscription.
 */
package com.aldaria.android.android_service.push;

import android.content.Intent;
import android.util.Pair;

import com.google.inject.Inject;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.NotificationAction;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.dto.PushNotificationContent;
import com.aldaria.driver.core.domain.dto.PushNotificationMessage;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.RouteUtil;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class RouteSynchronizationPushService extends BasePushService {

    /**
     * Used by complete and remove handling to turn off route preview after route data is cleared.
     */
    @Inject
    ConfigurationService configurationService;

    /**
     * Clears stored route data when the loaded route is completed or removed on the server.
     */
    @Inject
    LoginService loginService;

    /**
     * Pulls route ids out of deserialized push routes so they can be matched against the loaded
     * route.
     */
    @Inject
    RouteUtil routeUtil;

    public RouteSynchronizationPushService() {
        super(RouteSynchronizationPushService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a loaded route the intent's pushes are not read at all; only a warning is
        // logged.
        if (hasLoadedRoute()) {
            // Captured once, so every Action built below compares against this snapshot, even if
            // the stored route changes before the Action runs.
            final Route route = routeService.getLoadedRoute();
            final List<PushNotificationMessage> pushesByIntent = getPushesByIntent(intent);
            final List<Pair<NotificationAction, List<PushNotificationMessage>>> splittedPushesByAction = getSplittedPushesByAction(pushesByIntent);

            // Emits the six groups in the fixed order built by getSplittedPushesByAction. Errors
            // thrown while building actions reach the second handler and are logged.
            final Subscription subscription = Observable.from(splittedPushesByAction)
                    .subscribe(pair -> {
                        // Empty groups are skipped, so a single ARRIVE_ROUTE push leads to exactly
                        // one createActionObservable call.
                        if (!CollectionUtil.isEmpty(pair.second)) {
                            final List<Action> actions = new ArrayList<>();

                            switch (pair.first) {
                                case START_ROUTE: {
                                    actions.add(createStartRouteAction(route, pair.second));
                                    break;
                                }
                                case ARRIVE_ROUTE: {
                                    actions.add(createArriveRouteAction(route, pair.second));
                                    break;
                                }
                                case DEPART_ROUTE: {
                                    actions.add(createDepartRouteAction(route, pair.second));
                                    break;
                                }
                                case COMPLETE_ROUTE: {
                                    actions.add(createCompleteRouteAction(route, pair.second));
                                    break;
                                }
                                case REMOVE_ROUTE: {
                                    actions.add(createRemoveRouteAction(route, pair.second));
                                    break;
                                }
                            }

                            // Each group gets its own subscription, and emitted items are ignored.
                            // A failure inside one group's Action is logged here and does not
                            // affect the other groups.
                            createActionObservable(actions)
                                    .subscribe(ignored -> {

                                    }, error -> logger.e("Error handling `route` pushes", error));
                        }
                    }, error -> logger.e("Error sending route pushes to subscription", error));

            // Kept in the shared composite so the base class can dispose of the outer stream
            // together with other subscriptions.
            compositeSubscription.add(subscription);
        } else {
            logger.w("Notification with type 'ROUTE' received but without loaded route");
        }
    }

    /**
     * Parses each content body as JSON text into a Route, keeping input order with one Route per
     * content. String.valueOf turns a null body into the text "null". The first body that fails to
     * parse throws MonetException and discards the whole list.
     */
    @Override
    protected List<Route> deserializePushContentBody(List<PushNotificationContent> contents) throws MonetException {
        final List<Route> pushContents = new ArrayList<>();

        for (PushNotificationContent content : contents) {
            final Route route = SerializerUtil.fromToObject(String.valueOf(content.getBody()), Route.class);
            pushContents.add(route);
        }

        return pushContents;
    }

    /**
     * Buckets pushes by action, keeping arrival order inside each bucket; for example [ARRIVE,
     * START, ARRIVE] gives one START push and two ARRIVE pushes. Unrecognised actions are logged
     * and dropped. The result always has six pairs in the same order, and a pair's list may be
     * empty.
     */
    @Override
    protected List<Pair<NotificationAction, List<PushNotificationMessage>>> getSplittedPushesByAction(List<PushNotificationMessage> pushes) {
        final List<PushNotificationMessage> startedPushes = new ArrayList<>();
        final List<PushNotificationMessage> arrivedPushes = new ArrayList<>();
        final List<PushNotificationMessage> departedPushes = new ArrayList<>();
        final List<PushNotificationMessage> completedPushes = new ArrayList<>();
        final List<PushNotificationMessage> removedPushes = new ArrayList<>();
        final List<PushNotificationMessage> routeProjectedUpdatedPushes = new ArrayList<>();

        for (PushNotificationMessage push : pushes) {
            switch (push.getAction()) {
                case START_ROUTE: {
                    startedPushes.add(push);
                    break;
                }
                case ARRIVE_ROUTE: {
                    arrivedPushes.add(push);
                    break;
                }
                case DEPART_ROUTE: {
                    departedPushes.add(push);
                    break;
                }
                case COMPLETE_ROUTE: {
                    completedPushes.add(push);
                    break;
                }
                case REMOVE_ROUTE: {
                    removedPushes.add(push);
                    break;
                }
                case ROUTE_PROJECTED_UPDATE: {
                    routeProjectedUpdatedPushes.add(push);
                    break;
                }
                case UNKNOWN_ACTION: {
                    logger.e("Notification with type 'ROUTE' and action 'UNKNOWN_ACTION' received");
                    break;
                }
                default: {
                    logger.e("Notification with type 'ROUTE' and action '" + push.getAction() + "' received");
                    break;
                }
            }
        }

        final List<Pair<NotificationAction, List<PushNotificationMessage>>> splitPushes = new ArrayList<>();

        splitPushes.add(Pair.create(NotificationAction.START_ROUTE, startedPushes));
        splitPushes.add(Pair.create(NotificationAction.ARRIVE_ROUTE, arrivedPushes));
        splitPushes.add(Pair.create(NotificationAction.DEPART_ROUTE, departedPushes));
        splitPushes.add(Pair.create(NotificationAction.COMPLETE_ROUTE, completedPushes));
        splitPushes.add(Pair.create(NotificationAction.REMOVE_ROUTE, removedPushes));
        splitPushes.add(Pair.create(NotificationAction.ROUTE_PROJECTED_UPDATE, routeProjectedUpdatedPushes));

        return splitPushes;
    }

    /**
     * Only building the lambda is synchronized; the returned Action runs later, outside this lock.
     * If the fetched actualStart matches the snapshot, the push is treated as stale and only
     * logged.
     */
    private synchronized Action createStartRouteAction(Route loadedRoute, List<PushNotificationMessage> pushes) {
        return () -> {
            if (pushesContainsLoadedRoute(loadedRoute, pushes)) {
                final Route retrievedRoute = routeService.retrieveRouteFieldsByRouteIdFromNetwork(loadedRoute.getId());

                if (isDifferent(retrievedRoute.getActualStart(), loadedRoute.getActualStart())) {
                    routeService.updateRouteFields(retrievedRoute);

                    synchronizationServiceBinder.notifyStartedRoute(retrievedRoute);
                } else {
                    logger.w("Invalid message with route \"" + retrievedRoute + "\" and pushes \"" + pushes + "\"");
                }
            }
        };
    }

    /**
     * Same pattern as the start action, keyed on actualArrival and reporting through
     * notifyArrivedRoute.
     */
    private synchronized Action createArriveRouteAction(Route loadedRoute, List<PushNotificationMessage> pushes) {
        return () -> {
            if (pushesContainsLoadedRoute(loadedRoute, pushes)) {
                final Route retrievedRoute = routeService.retrieveRouteFieldsByRouteIdFromNetwork(loadedRoute.getId());

                if (isDifferent(retrievedRoute.getActualArrival(), loadedRoute.getActualArrival())) {
                    routeService.updateRouteFields(retrievedRoute);

                    synchronizationServiceBinder.notifyArrivedRoute(retrievedRoute);
                } else {
                    logger.w("Invalid message with route \"" + retrievedRoute + "\" and pushes \"" + pushes + "\"");
                }
            }
        };
    }

    /**
     * Same pattern as the start action, keyed on actualDeparture and reporting through
     * notifyDepartedRoute.
     */
    private synchronized Action createDepartRouteAction(Route loadedRoute, List<PushNotificationMessage> pushes) {
        return () -> {
            if (pushesContainsLoadedRoute(loadedRoute, pushes)) {
                final Route retrievedRoute = routeService.retrieveRouteFieldsByRouteIdFromNetwork(loadedRoute.getId());

                if (isDifferent(retrievedRoute.getActualDeparture(), loadedRoute.getActualDeparture())) {
                    routeService.updateRouteFields(retrievedRoute);

                    synchronizationServiceBinder.notifyDepartedRoute(retrievedRoute);
                } else {
                    logger.w("Invalid message with route \"" + retrievedRoute + "\" and pushes \"" + pushes + "\"");
                }
            }
        };
    }

    /**
     * Unlike start, arrive and depart, the fetched fields are not stored. Route data is cleared
     * and preview turned off before listeners are notified, so they see the cleared state.
     */
    private synchronized Action createCompleteRouteAction(Route loadedRoute, List<PushNotificationMessage> pushes) {
        return () -> {
            if (pushesContainsLoadedRoute(loadedRoute, pushes)) {
                final Route retrievedRoute = routeService.retrieveRouteFieldsByRouteIdFromNetwork(loadedRoute.getId());

                if (isDifferent(retrievedRoute.getActualComplete(), loadedRoute.getActualComplete())) {
                    loginService.cleanRouteData();
                    configurationService.disableRoutePreview();

                    synchronizationServiceBinder.notifyCompletedRoute(retrievedRoute);
                } else {
                    logger.w("Invalid message with route \"" + retrievedRoute + "\" and pushes \"" + pushes + "\"");
                }
            }
        };
    }

    /**
     * Asks the network for all routes with the loaded id. An absent route there, not a changed
     * timestamp, is what confirms the removal.
     */
    private synchronized Action createRemoveRouteAction(Route loadedRoute, List<PushNotificationMessage> pushes) {
        return () -> {
            if (pushesContainsLoadedRoute(loadedRoute, pushes)) {
                final Route[] retrievedRoutes = routeService.retrieveRoutesFieldsByRouteIdFromNetwork(loadedRoute.getId());
                // A null or zero-length result counts as removed. If one route comes back, it
                // still exists and the push is only logged.
                final boolean isRemovedRoute = retrievedRoutes == null || retrievedRoutes.length == 0;

                if (isRemovedRoute) {
                    loginService.cleanRouteData();
                    configurationService.disableRoutePreview();

                    synchronizationServiceBinder.notifyRemovedRoute();
                } else {
                    logger.w("Invalid route message with pushes \"" + pushes + "\"");
                }
            }
        };
    }

    /**
     * Returns false when there are no pushes, no route, or no ids could be parsed. For example,
     * pushes carrying routes 7 and 9 match a loaded route with id 9.
     */
    private boolean pushesContainsLoadedRoute(Route route, List<PushNotificationMessage> pushes) {
        boolean contains = false;

        if (!CollectionUtil.isEmpty(pushes) && route != null) {
            final List<Integer> routeIds = getRouteIdsByPushes(pushes);

            if (!CollectionUtil.isEmpty(routeIds)) {
                contains = routeIds.contains(route.getId());
            }
        }

        return contains;
    }

    /**
     * Returns null when deserialization fails, after logging the pushes. The caller treats null as
     * no match, so a malformed push never triggers an update.
     */
    private synchronized List<Integer> getRouteIdsByPushes(List<PushNotificationMessage> pushes) {
        List<Integer> routeIds;

        try {
            final List<Route> routes = deserializePushContentRoute(pushes);
            routeIds = routeUtil.getRouteIds(routes);
        } catch (MonetException e) {
            logger.e("Error deserializing route pushes\n" + pushes);
            routeIds = null;
        }

        return routeIds;
    }

    /**
     * Two steps: the base class turns messages into content objects, then
     * deserializePushContentBody parses each body into a Route.
     */
    private synchronized List<Route> deserializePushContentRoute(List<PushNotificationMessage> pushes) throws MonetException {
        final List<PushNotificationContent> contents = deserializePushContent(pushes);
        return deserializePushContentBody(contents);
    }

}
