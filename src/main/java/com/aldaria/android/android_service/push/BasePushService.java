/*
 * Base for intent services that handle push notifications. It reads a list of push messages from
 * an intent extra and parses each message's content into a PushNotificationContent. It also offers
 * helpers for running actions inside an Observable and for checking whether a route is loaded.
 * Subclasses decide how a content body is parsed and how messages are grouped by
 * NotificationAction.
 */
package com.aldaria.android.android_service.push;

import android.content.Intent;
import android.util.Pair;

import com.google.inject.Inject;
import com.aldaria.android.android_service.BaseIntentService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.NotificationAction;
import com.aldaria.driver.core.domain.dto.PushNotificationContent;
import com.aldaria.driver.core.domain.dto.PushNotificationMessage;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.ui_binding.SynchronizationServiceBinder;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public abstract class BasePushService extends BaseIntentService {
    @Inject
    RouteService routeService;
    @Inject
    SynchronizationServiceBinder synchronizationServiceBinder;


    public BasePushService(String name) {
        super(name);
    }

    /**
     * Reads the message list stored under the PUSH_NOTIFICATION_MESSAGE key. The cast is
     * unchecked, so the extra must hold a List of PushNotificationMessage, and null comes back
     * when the extra is absent.
     */
    protected List<PushNotificationMessage> getPushesByIntent(Intent intent) {
        Serializable serializable = intent.getSerializableExtra(BundleHelper.PUSH_NOTIFICATION_MESSAGE.getValue());
        List<PushNotificationMessage> pushes = (List<PushNotificationMessage>) serializable;
        return pushes;
    }

    /**
     * The first MonetException from the serializer aborts the whole list, so no partial result is
     * returned; output keeps input order.
     */
    protected List<PushNotificationContent> deserializePushContent(List<PushNotificationMessage> pushes) throws MonetException {
        List<PushNotificationContent> pushContents = new ArrayList<>();
        for (PushNotificationMessage push : pushes) {
            PushNotificationContent content = SerializerUtil.fromToObject(push.getContent(), PushNotificationContent.class);

            pushContents.add(content);
        }

        return pushContents;
    }

    protected abstract List<?> deserializePushContentBody(List<PushNotificationContent> pushContents) throws MonetException;

    protected abstract List<Pair<NotificationAction, List<PushNotificationMessage>>> getSplittedPushesByAction(List<PushNotificationMessage> pushes);

    /**
     * A null first value never counts as different, so isDifferent(null, "a") is false while
     * isDifferent("a", null) is true.
     */
    protected boolean isDifferent(Object object1, Object object2) {
        return object1 != null && !object1.equals(object2);
    }

    /**
     * On subscription the actions run in list order, and one null item is emitted once all
     * succeed; a MonetException skips the remaining actions and goes to onError.
     */
    protected Observable<Object> createActionObservable(final List<Action> actions) {
        return Observable.create(subscriber -> {
            try {
                for (Action action : actions) {
                    action.run();
                }

                subscriber.onNext(null);
            } catch (MonetException e) {
                subscriber.onError(e);
            }

            subscriber.onCompleted();
        });
    }

    protected boolean hasLoadedRoute() {
        return routeService.getLoadedRoute() != null;
    }

}
