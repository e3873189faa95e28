/*
 * Turns a queue of received push bundles into PushNotificationMessage objects and starts Android
 * services for them by type. messageReceived returns an Observable that does nothing until
 * subscribed. On subscription it deserializes the bundles through GCMMessageReceivedSerializer and
 * swaps id-only pushes for full ones fetched from the network. It then sorts the pushes into
 * per-type lists and starts ChatService directly, while route, stop, ETA and driver batches go
 * through startServiceWithAcknowledge, which acknowledges their ids first. Route, stop and ETA
 * batches are also gated on the session's route-preview flag.
 */
package com.aldaria.android.gcm;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.android.android_service.push.DriverSynchronizationPushService;
import com.aldaria.android.android_service.push.ETAStopSynchronizationPushService;
import com.aldaria.android.android_service.push.RouteSynchronizationPushService;
import com.aldaria.android.android_service.push.StopSynchronizationPushService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.rx.Rx;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.dto.PushNotificationMessage;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.network.PushNotificationMessageNetwork;
import com.aldaria.driver.core.service.UserMessageService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.solberen.webclient.exception.MonetException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class GCMMessageReceivedHandler {

    @Inject
    UserMessageService userMessageService;
    @Inject
    PushNotificationMessageNetwork pushNotificationMessageNetwork;
    @Inject
    GCMMessageReceivedSerializer gcmMessageReceivedSerializer;
    @Inject
    Logger logger;

    @Inject
    public GCMMessageReceivedHandler() {
    }

    /**
     * The deserializer polls bundles out of data until it is empty, so a second subscription to
     * the same Observable finds no bundles and just emits null without starting any service.
     */
    public Observable<Object> messageReceived(final Application application, final Queue<Bundle> data) {
        return Observable
                .create(new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        try {
                            String key = BundleHelper.PUSH_NOTIFICATION_MESSAGE.getValue();
                            List<PushNotificationMessage> pushes = gcmMessageReceivedSerializer.deserialize(key, data);

                            // Must run before the switch below: id-only pushes have a null type,
                            // and switching on a null enum throws NullPointerException.
                            retrieveRemainingNotifications(pushes);

                            List<PushNotificationMessage> chatPushes = new ArrayList<>();
                            List<PushNotificationMessage> routePushes = new ArrayList<>();
                            List<PushNotificationMessage> stopPushes = new ArrayList<>();
                            List<PushNotificationMessage> etaPushes = new ArrayList<>();
                            List<PushNotificationMessage> driverPushes = new ArrayList<>();

                            for (PushNotificationMessage push : pushes) {
                                // Each push lands in at most one list; LINEITEM, ORDER and
                                // SUGGESTED_CUSTOMER are dropped silently and UNKNOWN_TYPE is
                                // dropped with an error log.
                                switch (push.getType()) {
                                    case LINEITEM:
                                    case ORDER:
                                    case SUGGESTED_CUSTOMER: {
                                        // Not handled yet
                                        break;
                                    }
                                    case START_CHAT: {
                                        chatPushes.add(push);
                                        break;
                                    }
                                    case ROUTE: {
                                        routePushes.add(push);
                                        break;
                                    }
                                    case STOP: {
                                        stopPushes.add(push);
                                        break;
                                    }
                                    case ETA: {
                                        etaPushes.add(push);
                                        break;
                                    }
                                    case DRIVER: {
                                        driverPushes.add(push);
                                        break;
                                    }
                                    case UNKNOWN_TYPE: {
                                        logger.e("GM_GCM", "Push Notification Message received with \"UNKNOWN_TYPE\".");
                                        break;
                                    }
                                    // Reached only by enum constants not named in the cases above.
                                    default: {
                                        logger.e("GM_GCM", "Push Notification Message received with invalid type \"" + push.getType() + "\"");
                                    }
                                }
                            }

                            // Chat pushes go straight to ChatService without being acknowledged,
                            // unlike the other batches.
                            if (!CollectionUtil.isEmpty(chatPushes)) {
                                startChatService(application, chatPushes);
                            }

                            // While route preview is on, route pushes are neither acknowledged nor
                            // delivered; the same check guards the stop and ETA batches below, but
                            // not driver pushes.
                            if (!CollectionUtil.isEmpty(routePushes)) {
                                Configuration configuration = Session.getSession().getConfiguration();
                                if (!configuration.isRoutePreview()) {
                                    startRouteSynchronizationPushService(application, routePushes);
                                }
                            }

                            if (!CollectionUtil.isEmpty(stopPushes)) {
                                Configuration configuration = Session.getSession().getConfiguration();
                                if (!configuration.isRoutePreview()) {
                                    startStopSynchronizationPushService(application, stopPushes);
                                }
                            }

                            if (!CollectionUtil.isEmpty(etaPushes)) {
                                Configuration configuration = Session.getSession().getConfiguration();
                                if (!configuration.isRoutePreview()) {
                                    startETAStopSynchronizationPushService(application, etaPushes);
                                }
                            }

                            if (!CollectionUtil.isEmpty(driverPushes)) {
                                startDriverSynchronizationPushService(application, driverPushes);
                            }

                            // Emits a single null as a done signal; subscribers get no data from
                            // it.
                            subscriber.onNext(null);

                        } catch (IOException | ClassNotFoundException | MonetException e) {
                            subscriber.onError(e);
                        }

                        subscriber.onCompleted();
                    }
                })
                .compose(Rx.applySchedulers());
    }

    /**
     * Mutates pushes in place: it strips every id-only entry, then appends the full messages
     * returned for those ids, so fetched entries come after the ones that arrived complete.
     * Example: [A full, B id-only, C full] becomes [A, C], then [A, C, B'] after the fetch.
     */
    private void retrieveRemainingNotifications(List<PushNotificationMessage> pushes) throws MonetException {
        List<String> remainingNotificationIds = new ArrayList<>();
        for (int i = 0; i < pushes.size(); i++) {
            PushNotificationMessage push = pushes.get(i);
            if (hasOnlyId(push)) {
                remainingNotificationIds.add(push.getId());
                // Removal shifts the later elements left, so i is stepped back and the element
                // that moved into index i is still checked.
                pushes.remove(push);
                i--;
            }
        }

        // No network request is made when every push arrived complete.
        if (!CollectionUtil.isEmpty(remainingNotificationIds)) {
            PushNotificationMessage[] remainingNotifications = pushNotificationMessageNetwork.getRemainingNotifications(remainingNotificationIds);
            pushes.addAll(Arrays.asList(remainingNotifications));
        }
    }

    /**
     * True only when id is set and type, action and content are all null; a push missing only its
     * type is kept as-is.
     */
    private boolean hasOnlyId(PushNotificationMessage push) {
        return push.getId() != null &&
                push.getType() == null &&
                push.getAction() == null &&
                push.getContent() == null;
    }

    /**
     * Starts ChatService
     */
    private void startChatService(Application application, List<PushNotificationMessage> pushes) {
        Intent intent = new Intent(application, ChatService.class);
        // The whole list travels as one Serializable extra under the chat key; the cast holds
        // because messageReceived built it as an ArrayList.
        intent.putExtra(
                BundleHelper.CHAT_NOTIFICATION_MESSAGE.getValue(),
                (Serializable) pushes
        );
        application.startService(intent);
    }

    /**
     * Starts RouteSynchronizationPushService
     */
    private void startRouteSynchronizationPushService(Application application, List<PushNotificationMessage> pushes) {
        startServiceWithAcknowledge(application, pushes, RouteSynchronizationPushService.class);
    }

    /**
     * Starts StopSynchronizationPushService
     */
    private void startStopSynchronizationPushService(Application application, List<PushNotificationMessage> pushes) {
        startServiceWithAcknowledge(application, pushes, StopSynchronizationPushService.class);
    }

    /**
     * Starts ETAStopSynchronizationPushService
     */
    private void startETAStopSynchronizationPushService(Application application, List<PushNotificationMessage> pushes) {
        startServiceWithAcknowledge(application, pushes, ETAStopSynchronizationPushService.class);
    }
    /**
     * Starts DriverSynchronizationPushService
     */
    private void startDriverSynchronizationPushService(Application application, List<PushNotificationMessage> pushes) {
        startServiceWithAcknowledge(application, pushes, DriverSynchronizationPushService.class);
    }

    /**
     * Starts a service, after acknowledging the push notifications
     */
    private void startServiceWithAcknowledge(Application application, List<PushNotificationMessage> pushes, Class<?> serviceClass) {
        // Ids are acknowledged before the service starts, so they are reported even if the service
        // later fails. The intent carries the list under the same key the bundles were read with.
        List<String> notificationIds = new ArrayList<>();
        for (PushNotificationMessage push : pushes) {
            notificationIds.add(push.getId());
        }
        userMessageService.acknowledgePushMessages(notificationIds);

        String key = BundleHelper.PUSH_NOTIFICATION_MESSAGE.getValue();
        Intent intent = new Intent(application, serviceClass);
        intent.putExtra(key, (Serializable) pushes);
        application.startService(intent);
    }

}
