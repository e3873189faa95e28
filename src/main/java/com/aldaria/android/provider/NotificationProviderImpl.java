/*
 * Posts Android status-bar notifications for chat messages, stop and route events, ETA syncs and
 * logout. Each notify method fills a NotificationInfo with an id, a localized title and text from
 * I18N, and an optional activity to open. It then hands that to notify, which builds the
 * notification with sound and vibration and posts it under that id, replacing any notification
 * already shown with the same id. HoursOfServiceService decides whether a tap action is attached:
 * none is added while driving, on a break or at lunch. All collaborators are field-injected, so
 * the methods need a Guice-built instance.
 */
package com.aldaria.android.provider;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.activity.ChatActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.dao.UserDao;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.NotificationInfo;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.provider.NotificationProvider;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

/**
 * Guice keeps one instance per injector, so every caller shares the injected services below.
 */
@Singleton
public class NotificationProviderImpl implements NotificationProvider {

    /**
     * Android reads this as alternating off and on durations in milliseconds: wait 0, vibrate 500,
     * pause 250, vibrate 500.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{0, 500, 250, 500};

    @Inject
    Context context;

    @Inject
    UserDao userDao;

    @Inject
    Logger logger;

    @Inject
    NotificationManager notificationManager;

    @Inject
    I18N i18N;

    @Inject
    HoursOfServiceService hoursOfServiceService;

    public NotificationProviderImpl() {
    }

    /**
     * Posts under getMessageId, so a later call with the same id replaces the shown notification;
     * for example, two calls for stop 7 leave one notification. setAutoCancel removes the
     * notification once it is tapped.
     */
    @Override
    public void notify(NotificationInfo notificationInfo) {
        // get default sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // create notification builder
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(notificationInfo.getDrawableResourceId())
                .setContentTitle(notificationInfo.getTitle())
                .setContentText(notificationInfo.getContentText())
                .setContentInfo(notificationInfo.getContentInfo())
                .setAutoCancel(true)
                .setVibrate(VIBRATION_PATTERN)
                .setSound(soundUri);

        // With an activity class, the intent carries the message id under the BundleHelper.ID key,
        // and FLAG_ACTIVITY_CLEAR_TOP reuses a running instance of that activity by closing the
        // activities above it. Without an activity class, an empty Intent is used.
        Intent notificationIntent = null;
        if (notificationInfo.getActivityClass() != null) {
            notificationIntent = new Intent(context, notificationInfo.getActivityClass());
            notificationIntent.putExtra(BundleHelper.ID.getValue(), notificationInfo.getMessageId());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            notificationIntent = new Intent();
        }

        // The tap action is attached only while the driver is not driving, on a break or at lunch;
        // otherwise the notification still sounds and vibrates but has no tap action. The request
        // code comes from the current time so this PendingIntent is not matched to an earlier one
        // for an equal intent, which with flags 0 would keep the old extras. The long is narrowed
        // to int by keeping its low 32 bits.
        if (canOpenAnotherWindow()) {
            // create a unique request id;
            int requestId = Long.valueOf(System.currentTimeMillis()).intValue();

            // Creates the PendingIntent
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                    context,
                    requestId,
                    notificationIntent,
                    0
            );

            // Puts the PendingIntent into the notification builder
            mBuilder.setContentIntent(notificationPendingIntent);
        }

        // show notification
        notificationManager.notify(notificationInfo.getMessageId(), mBuilder.getNotification());
    }

    /**
     * Uses the sender's user id as the notification id, so further messages from the same sender
     * replace one notification rather than stacking. ChatActivity receives that id as its ID
     * extra.
     */
    @Override
    public void notifyUserMessage(UserMessage userMessage) {
        final User fromUser = userMessage.getFromUser();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(fromUser.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(createMessageNotificationTitle(userMessage));
        notificationInfo.setContentText(userMessage.getMessage());
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(ChatActivity.class);

        notify(notificationInfo);
    }

    /**
     * Uses fixed id 2, so each ETA sync notice replaces the previous one. With no activity class,
     * the notice wraps an empty Intent.
     */
    @Override
    public void notifyEtaStopsChanged(List<ETAStop> etaStops) {
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(2);
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("eta.stop.sync.notification.title"));
        notificationInfo.setContentText(i18N.get("eta.stop.sync.notification.content"));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * Stop notices use the stop id, so added, arrived, departed and the other events for one stop
     * replace each other. A stop without a location is named by an empty string in the message.
     */
    @Override
    public void notifyStopAdded(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.added", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * The location description is the single argument of the localized sync.stop.arrived message.
     * Only the message key differs among the stop methods.
     */
    @Override
    public void notifyStopArrived(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.arrived", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    @Override
    public void notifyStopDeparted(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.departed", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * A cancellation replaces any earlier notice for the same stop id, such as its arrival.
     */
    @Override
    public void notifyStopCancelled(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.cancelled", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    @Override
    public void notifyStopReturned(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.returned", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    @Override
    public void notifyStopRemoved(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.removed", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * The sync.stop.redelivered key gets the same stop-name argument as the other stop messages.
     */
    @Override
    public void notifyStopRedelivered(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.redelivered", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    @Override
    public void notifyStopCompleted(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.completed", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * Uses the id of the stop passed in, so the notice does not replace the notice of the stop
     * that was cloned unless both share an id.
     */
    @Override
    public void notifyStopCloned(Stop stop) {
        String stopName = stop.getLocation() == null ? "" : stop.getLocation().getDescription();

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(stop.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("sync.stop.cloned", new Object[]{stopName}));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * Uses fixed id 1, so repeated reorder notices replace each other. It shares the stop title
     * but no stop's id.
     */
    @Override
    public void notifyRouteProjectedUpdate() {
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(1);
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.stop.notification.title"));
        notificationInfo.setContentText(i18N.get("stop.reorder"));
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * Route notices use the route id and carry only a title, with null content text. Started,
     * arrived, departed and completed notices for one route replace one another.
     */
    @Override
    public void notifyRouteStarted(Route route) {
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(route.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.routeStarted"));
        notificationInfo.setContentText(null);
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    @Override
    public void notifyRouteArrived(Route route) {
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(route.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.routeArrived"));
        notificationInfo.setContentText(null);
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    @Override
    public void notifyRouteDeparted(Route route) {
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(route.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.routeDeparted"));
        notificationInfo.setContentText(null);
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    @Override
    public void notifyRouteCompleted(Route route) {
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(route.getId());
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("sync.routeCompleted"));
        notificationInfo.setContentText(null);
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * Uses fixed id 3. With no activity class, the logout notice opens nothing even when a tap
     * action is attached.
     */
    @Override
    public void notifyLogoutUser() {
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setMessageId(3);
        notificationInfo.setDrawableResourceId(2130837734);
        notificationInfo.setTitle(i18N.get("user.logout"));
        notificationInfo.setContentText(null);
        notificationInfo.setContentInfo(null);
        notificationInfo.setActivityClass(null);

        notify(notificationInfo);
    }

    /**
     * Refreshes the sender from the DAO first, so a name changed since the message arrived is
     * used. If the refresh throws MonetException, the error is logged and the user as already
     * loaded is used.
     */
    public String createMessageNotificationTitle(UserMessage userMessage) {
        try {
            userDao.refresh(userMessage.getFromUser());
        } catch (MonetException e) {
            logger.e("Error refreshing UserMessage", e);
        }

        String name = userMessage.getFromUser().getName();
        // With no name, the numeric id stands in, so user 42 becomes "42". That value is the
        // single argument of the new.messages text.
        if (name == null) {
            name = String.valueOf(userMessage.getFromUser().getId());
        } else {
            name = userMessage.getFromUser().getName();
        }

        return i18N.get("new.messages", new Object[]{name});
    }

    @Override
    public void cancelAll() {
        // Clears every notification this app has posted, whatever id it was shown under.
        notificationManager.cancelAll();
    }

    private boolean canOpenAnotherWindow() {
        // All three states must be false; any one of them blocks the tap action in notify.
        return !hoursOfServiceService.isDriving()
                && !hoursOfServiceService.isBreaking()
                && !hoursOfServiceService.isLunching();
    }
}
