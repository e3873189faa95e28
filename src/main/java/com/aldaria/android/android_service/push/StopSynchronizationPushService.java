/*
 * Applies stop-related push notifications to the route currently loaded on the device.
 * onHandleIntent reads the pushes from the intent, and getSplittedPushesByAction sorts them into
 * seven groups by action. Each non-empty group becomes one Action built by a matching create
 * method. When that Action runs, it calls getValidStopIds, which turns the push bodies into Route
 * objects and keeps only the stop ids of routes matching the loaded route; the Action then
 * fetches, stores or deletes those stops through StopService and reports each change through
 * synchronizationServiceBinder. The loaded route is read once per intent and shared by every
 * Action built for it.
 */
package com.aldaria.android.android_service.push;

import android.content.Intent;
import android.util.Pair;

import com.google.inject.Inject;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.NotificationAction;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.dto.PushNotificationContent;
import com.aldaria.driver.core.domain.dto.PushNotificationMessage;
import com.aldaria.driver.core.service.SaveRouteService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.RouteUtil;
import com.aldaria.driver.core.util.StopUtil;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Handles push notifications of type 'STOP' and applies their action to the stops of the loaded route:
 *
 * if NotificationAction.ADD_STOP is set the one or some stops are added to the already loaded route.
 * if NotificationAction.REMOVE_STOP is set the one or some stops are removed from the already loaded route.
 * the other stop actions update the matching fields of stops that are already stored.
 */
public class StopSynchronizationPushService extends BasePushService {

    /**
     * Gives the ids of deserialized push routes; only getValidStopIds uses it, to match them
     * against the loaded route.
     */
    @Inject
    RouteUtil routeUtil;

    /**
     * Saves stops for ADD_STOP pushes; no other action writes through it.
     */
    @Inject
    SaveRouteService saveRouteService;

    /**
     * Every action uses it to fetch pushed stop data by id, read the stored copy, and update or
     * delete stops.
     */
    @Inject
    StopService stopService;

    /**
     * Turns the stops gathered in getValidStopIds into a list of their ids.
     */
    @Inject
    StopUtil stopUtil;

    public StopSynchronizationPushService() {
        super(StopSynchronizationPushService.class.getSimpleName());
    }

    /**
     * When no route is loaded, it only logs a warning, so pushes arriving then are neither read
     * nor stored. Otherwise it visits every group from getSplittedPushesByAction in order and
     * hands each non-empty group to createActionObservable as a single Action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (hasLoadedRoute()) {
            // Read once here and captured as final, so every Action built below works on this same
            // Route object, even if the loaded route changes before they run.
            final Route loadedRoute = routeService.getLoadedRoute();
            List<PushNotificationMessage> pushes = getPushesByIntent(intent);

            // Always holds seven pairs in a fixed order, some of them with empty lists.
            List<Pair<NotificationAction, List<PushNotificationMessage>>> splitedPushes = getSplittedPushesByAction(pushes);

            Subscription subscription = Observable.from(splitedPushes).subscribe(new Action1<Pair<NotificationAction,
                    List<PushNotificationMessage>>>() {

                @Override
                public void call(Pair<NotificationAction, List<PushNotificationMessage>> pair) {
                    // Empty groups are skipped, so no Action is built for an action type that had
                    // no push.
                    if (!CollectionUtil.isEmpty(pair.second)) {
                        // Holds one Action per group; the list exists because
                        // createActionObservable takes a list.
                        List<Action> actions = new ArrayList<Action>();

                        // Only the seven stop actions appear as keys, because
                        // getSplittedPushesByAction never builds a pair for any other action.
                        switch (pair.first) {
                            case ADD_STOP:
                                actions.add(createAddedStopsAction(loadedRoute, pair.second));
                                break;
                            case ARRIVE_STOP:
                                actions.add(createArrivedStopsAction(loadedRoute, pair.second));
                                break;
                            case DEPART_STOP:
                                actions.add(createDepartedStopsAction(loadedRoute, pair.second));
                                break;
                            case CANCEL_STOP:
                                actions.add(createCancelledStopsAction(loadedRoute, pair.second));
                                break;
                            case RETURN_STOP:
                                actions.add(createReturnedStopsAction(loadedRoute, pair.second));
                                break;
                            case REMOVE_STOP:
                                actions.add(createRemovedStopsAction(loadedRoute, pair.second));
                                break;
                            case REDELIVERY_STOP:
                                actions.add(createRedeliveredStopsAction(loadedRoute, pair.second));
                                break;
                        }

                        // The next-value callback is empty. Only failures are observed, and this
                        // group's errors are logged here instead of reaching the outer
                        // subscription.
                        createActionObservable(actions).subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                logger.e("Error handling `stop` pushes", throwable);
                            }
                        });
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Catches errors raised while iterating the groups themselves, such as an
                    // exception thrown while building an Action in the switch.
                    logger.e("Error sending stop pushes to subscription", throwable);
                }
            });

            // Stored in the compositeSubscription inherited from BasePushService; each handled
            // intent adds its own subscription there.
            compositeSubscription.add(subscription);
        } else {
            logger.w("Notification with type 'STOP' received but without loaded route");
        }
    }

    /**
     * Converts each content body to text and parses it as a Route, keeping the input order, so
     * there is one route per content entry. Parsing errors surface as the declared MonetException,
     * which getValidStopIds passes on to the running Action.
     */
    @Override
    protected List<Route> deserializePushContentBody(List<PushNotificationContent> contents) throws MonetException {
        List<Route> pushContents = new ArrayList<Route>();

        for (PushNotificationContent content : contents) {
            Route route = SerializerUtil.fromToObject(String.valueOf(content.getBody()), Route.class);
            pushContents.add(route);
        }

        return pushContents;
    }

    /**
     * Groups pushes by action and keeps their arrival order within each group. Example: pushes
     * [ARRIVE a, ADD b, ARRIVE c] give ADD to [b], ARRIVE to [a, c], and empty lists for the five
     * other actions.
     */
    @Override
    protected List<Pair<NotificationAction, List<PushNotificationMessage>>> getSplittedPushesByAction(List<PushNotificationMessage> pushes) {
        List<PushNotificationMessage> addedStopPushes = new ArrayList<PushNotificationMessage>();
        List<PushNotificationMessage> arrivedStopPushes = new ArrayList<PushNotificationMessage>();
        List<PushNotificationMessage> departedStopPushes = new ArrayList<PushNotificationMessage>();
        List<PushNotificationMessage> canceledStopPushes = new ArrayList<PushNotificationMessage>();
        List<PushNotificationMessage> returnedStopPushes = new ArrayList<PushNotificationMessage>();
        List<PushNotificationMessage> removedStopPushes = new ArrayList<PushNotificationMessage>();
        List<PushNotificationMessage> redeliveredStopPushes = new ArrayList<PushNotificationMessage>();

        for (PushNotificationMessage push : pushes) {
            switch (push.getAction()) {
                case ADD_STOP:
                    addedStopPushes.add(push);
                    break;
                case ARRIVE_STOP:
                    arrivedStopPushes.add(push);
                    break;
                case DEPART_STOP:
                    departedStopPushes.add(push);
                    break;
                case CANCEL_STOP:
                    canceledStopPushes.add(push);
                    break;
                case RETURN_STOP:
                    returnedStopPushes.add(push);
                    break;
                case REMOVE_STOP:
                    removedStopPushes.add(push);
                    break;
                case REDELIVERY_STOP:
                    redeliveredStopPushes.add(push);
                    break;
                // UNKNOWN_ACTION and any action outside the seven stop actions are only logged;
                // those pushes join no group and are dropped.
                case UNKNOWN_ACTION:
                    logger.e("Notification with type 'STOP' and action 'UNKNOWN_ACTION' received");
                    break;
                default:
                    logger.e("Notification with type 'STOP' and action '" + push.getAction() + "' received");
            }
        }

        // Pairs are added in a fixed order, and onHandleIntent visits them in that order:
        // additions first, then updates, then removals and redeliveries.
        List<Pair<NotificationAction, List<PushNotificationMessage>>> splitPushes = new ArrayList<Pair<NotificationAction, List<PushNotificationMessage>>>();

        splitPushes.add(Pair.create(NotificationAction.ADD_STOP, addedStopPushes));
        splitPushes.add(Pair.create(NotificationAction.ARRIVE_STOP, arrivedStopPushes));
        splitPushes.add(Pair.create(NotificationAction.DEPART_STOP, departedStopPushes));
        splitPushes.add(Pair.create(NotificationAction.CANCEL_STOP, canceledStopPushes));
        splitPushes.add(Pair.create(NotificationAction.RETURN_STOP, returnedStopPushes));
        splitPushes.add(Pair.create(NotificationAction.REMOVE_STOP, removedStopPushes));
        splitPushes.add(Pair.create(NotificationAction.REDELIVERY_STOP, redeliveredStopPushes));

        return splitPushes;
    }

    /**
     * The synchronized keyword covers only building this Action. run itself takes no lock, except
     * through its call to getValidStopIds, which locks the service again. The same holds for every
     * create method below.
     */
    private synchronized Action createAddedStopsAction(final Route loadedRoute, final List<PushNotificationMessage> pushes) {
        return new Action() {
            @Override
            public void run() throws MonetException {
                // This list is empty when no push body names the loaded route, and then nothing is
                // fetched or saved.
                List<Integer> stopIdsToHandle = getValidStopIds(loadedRoute, pushes);
                if (!CollectionUtil.isEmpty(stopIdsToHandle)) {
                    // Unlike the update actions, full stop data is fetched and saved with no
                    // comparison against a stored copy. A repeated ADD_STOP push therefore
                    // rewrites the stop and notifies again.
                    Stop[] stopsToAdd = stopService.retrieveFullStopsByIds(stopIdsToHandle);
                    for (Stop stopToAdd : stopsToAdd) {
                        // Binds each fetched stop to the loaded Route object before it is saved.
                        stopToAdd.setRoute(loadedRoute);
                        saveRouteService.createOrUpdateStop(stopToAdd);
                        synchronizationServiceBinder.notifyAddedStop(stopToAdd);
                    }
                }
            }
        };
    }

    /**
     * Fetches only the fields a push may change, then compares one of them, the actual arrival,
     * with the stored stop. The departure, cancel, return and redelivery actions follow the same
     * flow with their own field.
     */
    private synchronized Action createArrivedStopsAction(final Route loadedRoute, final List<PushNotificationMessage> pushes) {
        return new Action() {
            @Override
            public void run() throws MonetException {
                List<Integer> stopIdsToHandle = getValidStopIds(loadedRoute, pushes);
                if (!CollectionUtil.isEmpty(stopIdsToHandle)) {
                    Stop[] stopsToUpdate = stopService.retrieveNeededFieldsToPushByStopIds(stopIdsToHandle);
                    for (Stop stopToUpdate : stopsToUpdate) {
                        // Reads the stored copy for each stop. A stop the device has not stored is
                        // skipped with a warning and is not created.
                        Stop persistedStop = stopService.queryForId(stopToUpdate.getId());
                        if (persistedStop == null) {
                            logger.w("Stop \""+stopToUpdate.getId()+"\" not stored, pushes \""+pushes+"\"");
                            continue;
                        }
                        // Updates and notifies only when the pushed arrival differs from the
                        // stored one, using isDifferent inherited from BasePushService. A repeated
                        // push carrying the same arrival is logged as invalid and changes nothing.
                        if (isDifferent(stopToUpdate.getActualArrival(), persistedStop.getActualArrival())) {
                            stopService.updateNeededFields(stopToUpdate);
                            synchronizationServiceBinder.notifyArrivedStop(stopToUpdate);
                        } else {
                            logger.w("Invalid message with stop \""+stopToUpdate+"\" and pushes \""+pushes+"\"");
                        }
                    }
                }
            }
        };
    }

    /**
     * Same flow as arrival, comparing actual departure and notifying through notifyDepartedStop.
     */
    private synchronized Action createDepartedStopsAction(final Route loadedRoute, final List<PushNotificationMessage> pushes) {
        return new Action() {
            @Override
            public void run() throws MonetException {
                List<Integer> stopIdsToHandle = getValidStopIds(loadedRoute, pushes);
                if (!CollectionUtil.isEmpty(stopIdsToHandle)) {
                    Stop[] stopsToUpdate = stopService.retrieveNeededFieldsToPushByStopIds(stopIdsToHandle);
                    for (Stop stopToUpdate : stopsToUpdate) {
                        Stop persistedStop = stopService.queryForId(stopToUpdate.getId());
                        if (persistedStop == null) {
                            logger.w("Stop \""+stopToUpdate.getId()+"\" not stored, pushes \""+pushes+"\"");
                            continue;
                        }
                        if (isDifferent(stopToUpdate.getActualDeparture(), persistedStop.getActualDeparture())) {
                            stopService.updateNeededFields(stopToUpdate);
                            synchronizationServiceBinder.notifyDepartedStop(stopToUpdate);
                        } else {
                            logger.w("Invalid message with stop \""+stopToUpdate+"\" and pushes \""+pushes+"\"");
                        }
                    }
                }
            }
        };
    }

    /**
     * Same flow, comparing the cancel code; a push whose cancel code equals the stored one only
     * logs a warning.
     */
    private synchronized Action createCancelledStopsAction(final Route loadedRoute, final List<PushNotificationMessage> pushes) {
        return new Action() {
            @Override
            public void run() throws MonetException {
                List<Integer> stopIdsToHandle = getValidStopIds(loadedRoute, pushes);
                if (!CollectionUtil.isEmpty(stopIdsToHandle)) {
                    Stop[] stopsToUpdate = stopService.retrieveNeededFieldsToPushByStopIds(stopIdsToHandle);
                    for (Stop stopToUpdate : stopsToUpdate) {
                        Stop persistedStop = stopService.queryForId(stopToUpdate.getId());
                        if (persistedStop == null) {
                            logger.w("Stop \""+stopToUpdate.getId()+"\" not stored, pushes \""+pushes+"\"");
                            continue;
                        }
                        if (isDifferent(stopToUpdate.getCancelCode(), persistedStop.getCancelCode())) {
                            stopService.updateNeededFields(stopToUpdate);
                            synchronizationServiceBinder.notifyCancelledStop(stopToUpdate);
                        } else {
                            logger.w("Invalid message with stop \""+stopToUpdate+"\" and pushes \""+pushes+"\"");
                        }
                    }
                }
            }
        };
    }

    /**
     * Same flow for RETURN_STOP, comparing the undeliverable code.
     */
    private synchronized Action createReturnedStopsAction(final Route loadedRoute, final List<PushNotificationMessage> pushes) {
        return new Action() {
            @Override
            public void run() throws MonetException {
                List<Integer> stopIdsToHandle = getValidStopIds(loadedRoute, pushes);
                if (!CollectionUtil.isEmpty(stopIdsToHandle)) {
                    Stop[] stopsToUpdate = stopService.retrieveNeededFieldsToPushByStopIds(stopIdsToHandle);
                    for (Stop stopToUpdate : stopsToUpdate) {
                        Stop persistedStop = stopService.queryForId(stopToUpdate.getId());
                        if (persistedStop == null) {
                            logger.w("Stop \""+stopToUpdate.getId()+"\" not stored, pushes \""+pushes+"\"");
                            continue;
                        }
                        if (isDifferent(stopToUpdate.getUndeliverableCode(), persistedStop.getUndeliverableCode())) {
                            stopService.updateNeededFields(stopToUpdate);
                            synchronizationServiceBinder.notifyReturnedStop(stopToUpdate);
                        } else {
                            logger.w("Invalid message with stop \""+stopToUpdate+"\" and pushes \""+pushes+"\"");
                        }
                    }
                }
            }
        };
    }

    /**
     * Works from stored stops alone, with no pushed stop data fetched. A stop is deleted only when
     * stopService.isRemovedStop confirms the removal for its id and route id.
     */
    private synchronized Action createRemovedStopsAction(final Route loadedRoute, final List<PushNotificationMessage> pushes) {
        return new Action() {
            @Override
            public void run() throws MonetException {
                List<Integer> stopIdsToHandle = getValidStopIds(loadedRoute, pushes);
                if (!CollectionUtil.isEmpty(stopIdsToHandle)) {
                    for (Integer stopId : stopIdsToHandle) {
                        Stop stopToDelete = stopService.queryForId(stopId);
                        if (stopToDelete == null) {
                            logger.w("Stop \""+stopId+"\" not stored, pushes \""+pushes+"\"");
                            continue;
                        }
                        // The route id comes from the stored stop, not from loadedRoute.
                        if (stopService.isRemovedStop(stopToDelete.getId(), stopToDelete.getRoute().getId())) {
                            stopService.delete(stopToDelete);
                            // Listeners receive the Stop object as it was read before deletion.
                            synchronizationServiceBinder.notifyRemovedStop(stopToDelete);
                        } else {
                            logger.w("Invalid message with stop \""+stopToDelete+"\" and pushes \""+pushes+"\"");
                        }
                    }
                }
            }
        };
    }

    /**
     * Same flow, comparing the redelivery stop field.
     */
    private synchronized Action createRedeliveredStopsAction(final Route loadedRoute, final List<PushNotificationMessage> pushes) {
        return new Action() {
            @Override
            public void run() throws MonetException {
                List<Integer> stopIdsToHandle = getValidStopIds(loadedRoute, pushes);
                if (!CollectionUtil.isEmpty(stopIdsToHandle)) {
                    Stop[] stopsToUpdate = stopService.retrieveNeededFieldsToPushByStopIds(stopIdsToHandle);
                    for (Stop stopToUpdate : stopsToUpdate) {
                        Stop persistedStop = stopService.queryForId(stopToUpdate.getId());
                        if (persistedStop == null) {
                            logger.w("Stop \""+stopToUpdate.getId()+"\" not stored, pushes \""+pushes+"\"");
                            continue;
                        }
                        if (isDifferent(stopToUpdate.getRedeliveryStop(), persistedStop.getRedeliveryStop())) {
                            stopService.updateNeededFields(stopToUpdate);
                            synchronizationServiceBinder.notifyRedeliveredStop(stopToUpdate);
                        } else {
                            logger.w("Invalid message with stop \""+stopToUpdate+"\" and pushes \""+pushes+"\"");
                        }
                    }
                }
            }
        };
    }

    /**
     * Decodes in two steps: deserializePushContent from BasePushService turns messages into
     * contents, then deserializePushContentBody turns each body into a Route.
     */
    private List<Route> getRoutesByPushes(List<PushNotificationMessage> pushes) throws MonetException {
        List<PushNotificationContent> notificationContents = deserializePushContent(pushes);
        return deserializePushContentBody(notificationContents);
    }

    /**
     * Returns stop ids only when at least one push body names the loaded route. In that case ids
     * are gathered from the stops of the deserialized routes that are the loaded one. Otherwise
     * the list is empty and the calling action does nothing. It is synchronized on the service, so
     * concurrent actions parse and filter one at a time.
     */
    private synchronized List<Integer> getValidStopIds(Route loadedRoute, List<PushNotificationMessage> pushes) throws MonetException {
        List<Integer> stopIds;

        List<Route> routes = getRoutesByPushes(pushes);
        List<Integer> routeIds = routeUtil.getRouteIds(routes);
        // Example: bodies give route 7 with stops 1 and 2, and route 9 with stop 3. With loaded
        // route 7 the result is [1, 2]; with loaded route 5 it is empty, even though the pushes
        // carry stops.
        if (routeIds.contains(loadedRoute.getId())) {
            List<Stop> stopsToAdd = new ArrayList<Stop>();
            for (Route route : routes) {
                // Wrapping one route at a time lets getRouteIds test each route separately, so
                // stops of other routes in the same batch are left out.
                if (routeUtil.getRouteIds(Collections.singletonList(route)).contains(loadedRoute.getId())) {
                    stopsToAdd.addAll(route.getStops());
                }
            }

            stopIds = stopUtil.getStopIds(stopsToAdd);
        } else {
            // Callers only test this list with CollectionUtil.isEmpty and iterate it, so the
            // immutable empty list is enough.
            stopIds = Collections.emptyList();
        }

        return stopIds;
    }

}
