/*
 * Handles driver push notifications, logging the driver out when a logout push names the current
 * driver. onHandleIntent reads the pushes from the intent and groups them by action. For each
 * non-empty group it builds the matching actions and subscribes to an Observable that runs them,
 * but only after the push bodies are parsed into Driver objects and the current driver's id is
 * found among their ids.
 */
package com.aldaria.android.android_service.push;

import android.content.Intent;
import android.util.Pair;

import com.google.inject.Inject;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.NotificationAction;
import com.aldaria.driver.core.domain.dto.PushNotificationContent;
import com.aldaria.driver.core.domain.dto.PushNotificationMessage;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DriverUtil;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class DriverSynchronizationPushService extends BasePushService {
    @Inject
    DriverService driverService;
    @Inject
    LoginService loginService;
    @Inject
    RouteService routeService;
    @Inject
    DriverUtil driverUtil;

    public DriverSynchronizationPushService() {
        super(DriverSynchronizationPushService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The driver is read once up front and captured by every group's Observable, so all groups
        // compare against the same driver.
        final Driver driver = this.driverService.getCurrentDriver();

        final List<PushNotificationMessage> pushes = getPushesByIntent(intent);
        List<Pair<NotificationAction, List<PushNotificationMessage>>> splittedPushes = getSplittedPushesByAction(pushes);

        Subscription subscription = Observable.from(splittedPushes).subscribe(pair -> {
            if (!CollectionUtil.isEmpty(pair.second)) {
                final List<Action> actions = new ArrayList<>();

                // Only LOGOUT produces an action; for any other action the list stays empty, so
                // its Observable runs nothing.
                switch (pair.first) {
                    case LOGOUT:
                        actions.add(createLogoutAction());
                        break;
                }

                // The success handler is empty; only failures are acted on, by logging them with
                // the group's pushes.
                createDriverObservable(pair.second, driver, actions).subscribe(t -> {

                }, e -> {
                    logger.e("Error handling user pushes " + pair.second, e);
                });
            }
        });

        compositeSubscription.add(subscription);
    }

    @Override
    protected List<Driver> deserializePushContentBody(List<PushNotificationContent> pushContents) throws MonetException {
        List<Driver> pushContent = new ArrayList<>();

        Driver driver;

        for (PushNotificationContent content : pushContents) {
            driver = SerializerUtil.fromToObject(String.valueOf(content.getBody()), Driver.class);
            pushContent.add(driver);
        }

        return pushContent;
    }

    @Override
    protected List<Pair<NotificationAction, List<PushNotificationMessage>>> getSplittedPushesByAction(List<PushNotificationMessage> pushes) {
        List<PushNotificationMessage> logoutPushes = new ArrayList<>();

        for (PushNotificationMessage push : pushes) {
            switch (push.getAction()) {
                case LOGOUT:
                    logoutPushes.add(push);
                    break;
                case UNKNOWN_ACTION:
                    logger.e("Notification with type 'DRIVER' and action 'UNKNOWN_ACTION' received");
                    break;
                default:
                    logger.e("Notification with type 'DRIVER' and action '" + push.getAction() + "' received");
                    break;
            }
        }

        List<Pair<NotificationAction, List<PushNotificationMessage>>> splittedPushes = new ArrayList<>();

        // The LOGOUT pair is added even when no logout push arrived, so the result always holds
        // exactly one pair; onHandleIntent skips it when its list is empty.
        splittedPushes.add(Pair.create(NotificationAction.LOGOUT, logoutPushes));

        return splittedPushes;
    }


    /**
     * Example: bodies parsing to drivers with ids 4 and 9 give true for a current driver with id 9
     * and false for id 5. An empty push list or a null driver gives false without parsing
     * anything.
     */
    private boolean pushesContainsCurrentDriver(final List<PushNotificationMessage> pushes, final Driver driver) {
        boolean contains = false;

        if (!CollectionUtil.isEmpty(pushes) && driver != null) {
            List<Integer> userIds = getUserIdsByPushes(pushes);

            if (!CollectionUtil.isEmpty(userIds)) contains = userIds.contains(driver.getId());
        }

        return contains;
    }

    /**
     * Returns null when parsing fails, after logging the pushes.
     */
    private List<Integer> getUserIdsByPushes(List<PushNotificationMessage> pushes) {
        List<Integer> ids = null;

        try {
            List<Driver> drivers = deserializePushContentDriver(pushes);

            ids = this.driverUtil.getIds(drivers);
        } catch (MonetException e) {
            logger.e("Error deserializing driver pushes\n" + pushes);
        }

        return ids;
    }

    /**
     * Message content is parsed first, then each content's body as a Driver.
     */
    private List<Driver> deserializePushContentDriver(List<PushNotificationMessage> pushes) throws MonetException {
        List<PushNotificationContent> pushContent = deserializePushContent(pushes);
        return deserializePushContentBody(pushContent);
    }

    private synchronized Observable<Driver> createDriverObservable(final List<PushNotificationMessage> pushes, final Driver driver, final List<Action> actions) {
        return Observable.create(subscriber -> {
            try {
                // The match check runs inside the Observable, so parsing happens on subscription,
                // not when the Observable is built. The driver is emitted whether or not the
                // actions ran.
                if (pushesContainsCurrentDriver(pushes, driver)) {
                    for (Action action : actions) {
                        action.run();
                    }
                }

                subscriber.onNext(driver);
            } catch (MonetException e) {
                subscriber.onError(e);
            }

            subscriber.onCompleted();
        });
    }

    private synchronized Action createLogoutAction() {
        // Route data is cleaned and routes and drivers are deleted before the binder is notified
        // of the logout.
        return () -> {
                this.loginService.cleanRouteData();
                this.routeService.deleteAll();
                this.driverService.deleteAll();

                this.synchronizationServiceBinder.notifyLogoutUser();
        };
    }
}
