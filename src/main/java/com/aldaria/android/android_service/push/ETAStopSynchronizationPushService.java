/*
 * Processes ETA push notifications for the loaded route. onHandleIntent reads the messages from
 * the intent, and getSplittedPushesByAction sorts them into an UPDATE group and a BIND group. Each
 * non-empty group becomes an Action that is run through createActionObservable. UPDATE bodies
 * carry ETA stops, whose unique ids are fetched again and persisted. BIND bodies carry stops,
 * which are checked against the locally stored stops before their ETA stops are fetched by stop
 * id. Changes are reported through synchronizationServiceBinder, and every subscription is added
 * to the shared compositeSubscription.
 */
package com.aldaria.android.android_service.push;

import android.content.Intent;
import android.util.Pair;

import com.google.inject.Inject;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.NotificationAction;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.dto.PushNotificationContent;
import com.aldaria.driver.core.domain.dto.PushNotificationMessage;
import com.aldaria.driver.core.service.ETAStopService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.ETAStopUtil;
import com.aldaria.driver.core.util.StopUtil;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class ETAStopSynchronizationPushService extends BasePushService {

    @Inject
    StopService stopService;

    @Inject
    ETAStopService etaStopService;

    @Inject
    ETAStopUtil etaStopUtil;

    @Inject
    StopUtil stopUtil;

    public ETAStopSynchronizationPushService() {
        // The simple class name is passed to the base class constructor, so each subclass supplies
        // its own name.
        super(ETAStopSynchronizationPushService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent i) {
        // Pushes that arrive while no route is loaded are only logged as a warning and are
        // dropped, not queued.
        if (hasLoadedRoute()) {
            List<PushNotificationMessage> pushes = getPushesByIntent(i);

            // split into groups by action
            List<Pair<NotificationAction, List<PushNotificationMessage>>> splittedPushes = getSplittedPushesByAction(pushes);

            // handle pushes for different actions
            Subscription subscription = Observable.from(splittedPushes)
                    .subscribe(pair -> {
                        // getSplittedPushesByAction always returns both groups, even empty ones,
                        // so this check keeps an empty group from building and running an action.
                        if (!CollectionUtil.isEmpty(pair.second)) {
                            List<Action> actions = new ArrayList<Action>();
                            // Only UPDATE and BIND add an action, so any other key would leave the
                            // list empty and run nothing.
                            switch (pair.first) {
                                case UPDATE:
                                    actions.add(createUpdatedETAStopsAction(pair.second));
                                    break;
                                case BIND:
                                    actions.add(createBindedStopsAction(pair.second));
                                    break;
                            }
                            // Emitted values are ignored; this subscription exists only so that a
                            // failure of the action is logged.
                            createActionObservable(actions)
                                    .subscribe(object -> {
                                                // nothing
                                            }, error -> {
                                                logger.e("Error handling `eta stop` pushes", error);
                                            }
                                    );

                        }
                    });

            // The outer subscription is kept in compositeSubscription, which is shared with the
            // actions created below.
            compositeSubscription.add(subscription);
        } else {
            logger.w("Notification with type 'ETA' received but without loaded route");
        }
    }

    /**
     * For ETAStopSyncPushService notification body contains only list of ETA stops info
     */
    @Override
    protected List<ETAStop> deserializePushContentBody(List<PushNotificationContent> content) throws MonetException {
        List<ETAStop> pushContents = new ArrayList<>();
        for (PushNotificationContent pushContent : content) {
            // Each body is turned into a string and parsed as an ETAStop array, and the arrays are
            // joined in push order. A MonetException from any body leaves this method, so one bad
            // body fails the whole batch.
            ETAStop[] etaStops = SerializerUtil.fromToObject(String.valueOf(pushContent.getBody()), ETAStop[].class);
            pushContents.addAll(Arrays.asList(etaStops));
        }
        return pushContents;
    }

    @Override
    protected List<Pair<NotificationAction, List<PushNotificationMessage>>> getSplittedPushesByAction(List<PushNotificationMessage> pushes) {
        // Push order is kept within each group because the messages are appended in the order they
        // are iterated.
        List<PushNotificationMessage> updatedPushes = new ArrayList<PushNotificationMessage>();
        List<PushNotificationMessage> bindedPushes = new ArrayList<PushNotificationMessage>();

        for (PushNotificationMessage push : pushes) {
            NotificationAction currentAction = push.getAction();
            switch (currentAction) {
                case UPDATE:
                    updatedPushes.add(push);
                    break;
                case BIND:
                    bindedPushes.add(push);
                    break;
                // UNKNOWN_ACTION and any other value are logged and left out of both groups.
                case UNKNOWN_ACTION:
                    logger.e("Notification with type 'ETA' and action 'UNKNOWN_ACTION' received");
                    break;
                default:
                    logger.e("Notification with type 'ETA' and action '" + push.getAction() + "' received");
            }
        }

        List<Pair<NotificationAction, List<PushNotificationMessage>>> splitPushes = new ArrayList<>();
        // The result always has two entries, UPDATE first, then BIND. For example, actions
        // [UPDATE, BIND, UPDATE] give an UPDATE list of two messages and a BIND list of one.
        splitPushes.add(Pair.create(NotificationAction.UPDATE, updatedPushes));
        splitPushes.add(Pair.create(NotificationAction.BIND, bindedPushes));

        return splitPushes;
    }

    private synchronized Action createUpdatedETAStopsAction(List<PushNotificationMessage> pushes) {
        // The returned Action does no work until it is run, and it adds its own subscription to
        // compositeSubscription.
        return () -> {
            final Observable<Object> etaStopsObservable = retrieveETAStopsByIdsAndPersist(pushes);
            Subscription subscription = etaStopsObservable.subscribe(object -> {
                        // nothing
                    }, error -> {
                        logger.e("Error trying get `eta stops` by stop ids", error);
                    }
            );
            compositeSubscription.add(subscription);
        };
    }

    private synchronized Action createBindedStopsAction(List<PushNotificationMessage> pushes) {
        // Same pattern as the update action, but it fetches ETA stops by stop id.
        return () -> {
            final Observable<Object> etaStopsObservable = retrieveETAStopsByStopIdsAndPersist(pushes);
            Subscription subscription = etaStopsObservable.subscribe(object -> {
                        // nothing
                    }, error -> {
                        logger.e("Error trying get `eta stops` by stop ids", error);
                    }
            );
            compositeSubscription.add(subscription);
        };
    }

    private synchronized Observable<Object> retrieveETAStopsByIdsAndPersist(final List<PushNotificationMessage> pushes) {
        // The work runs inside the subscribe call, so nothing is deserialized or fetched until
        // someone subscribes.
        return Observable.create(subscriber -> {
            try {
                // deserialize content
                List<PushNotificationContent> pushContents = deserializePushContent(pushes);
                List<ETAStop> etaStops = deserializePushContentBody(pushContents);
                // Ids are made unique before the fetch, so an ETA stop sent in several pushes is
                // requested once.
                List<Integer> stopIds = etaStopUtil.getUniqueEtaStopIds(etaStops);
                List<ETAStop> updatedStops = etaStopService.retrieveEtaStopsByEtaStopIdsAndPersist(stopIds);
                // Listeners are told only when the fetch returned at least one ETA stop.
                if (!CollectionUtil.isEmpty(updatedStops)) {
                    synchronizationServiceBinder.notifyEtaStopChanges(updatedStops);
                }
                // Success is signalled with a single null item, because callers only care about
                // completion or failure.
                subscriber.onNext(null);
            } catch (MonetException e) {
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        });
    }

    private Observable<Object> retrieveETAStopsByStopIdsAndPersist(List<PushNotificationMessage> pushes) {
        return Observable.create(subscriber -> {
            try {
                // deserialize content
                List<PushNotificationContent> pushContents = deserializePushContent(pushes);
                List<Stop> stops = deserializeStopPushContentBody(pushContents);
                // Pushed stops that are not stored locally are dropped here, before any ETA stops
                // are requested.
                List<Integer> stopIds = getValidStopIds(stops);
                // When no pushed stop matches a stored stop, nothing is fetched and no
                // notification is sent. Otherwise, listeners are notified with whatever the fetch
                // returns.
                if (!CollectionUtil.isEmpty(stopIds)) {
                    List<ETAStop> updatedStops = etaStopService.retrieveEtaStopsByStopIdsAndPersist(stopIds);
                    synchronizationServiceBinder.notifyEtaStopChanges(updatedStops);
                }
                subscriber.onNext(null);
            } catch (MonetException e) {
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        });
    }

    /**
     * Deserializes notification bodies that contain a list of stops
     */
    protected List<Stop> deserializeStopPushContentBody(List<PushNotificationContent> content) throws MonetException {
        List<Stop> pushContents = new ArrayList<>();
        for (PushNotificationContent pushContent : content) {
            // Parsing works as in deserializePushContentBody, but each body is read as an array of
            // Stop.
            Stop[] stops = SerializerUtil.fromToObject(String.valueOf(pushContent.getBody()), Stop[].class);
            pushContents.addAll(Arrays.asList(stops));
        }
        return pushContents;
    }

    /**
     * return all valid stopIds, existing in push and in stop table
     */
    private synchronized List<Integer> getValidStopIds(List<Stop> stops) {
        // All stored stops are queried on every call, and each pushed id is compared against the
        // full stored list.
        List<Integer> pushStopIds = stopUtil.getStopIds(stops);
        List<Integer> persistedStopIds = stopUtil.getStopIds(stopService.queryAllStops());
        List<Integer> validStopIds = new ArrayList<Integer>();
        for (Integer pushStopId : pushStopIds) {
            for (Integer persistedStopId : persistedStopIds) {
                // Null pushed ids never match. The break adds an id only once, even if the stored
                // list repeats it. Duplicates in the push are kept, however: pushed [3, null, 5,
                // 3] against stored [3, 4] gives [3, 3].
                if (pushStopId != null && pushStopId.equals(persistedStopId)) {
                    validStopIds.add(pushStopId);
                    break;
                }
            }
        }
        return validStopIds;
    }


}
