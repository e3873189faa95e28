/*
 * Receives GCM push messages, logs each one and, while a driver is logged in, adds it to a static
 * queue that is handed to the injected message handler. Bursts are debounced: a message arriving
 * more than a second after the previous one is handled at once, while closer messages reschedule a
 * single delayed handling on the main looper. Send errors are logged and forwarded to the client
 * manager; sent and deleted notifications are only logged. Fields are injected in onCreate, and
 * every callback relies on that having run first.
 */
package com.aldaria.android.gcm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.inject.Inject;
import com.aldaria.android.util.LoggerUtil;
import com.aldaria.driver.core.gcm.GCMClientManager;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.util.CollectionUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import roboguice.RoboGuice;

/**
 * Class for handling incoming GCM messages.
 */
public class GCMService extends GcmListenerService {

    /**
     * Static so that messages queued by one service instance are still handled by a delayed task
     * posted from another; the concurrent queue allows adds from the callback thread while the
     * main-looper task reads it.
     */
    private static volatile Queue<Bundle> messagesQueue = new ConcurrentLinkedQueue<>();
    private static volatile Handler handler = new Handler(Looper.getMainLooper());
    private static volatile long lastMessagesReceivedAt;

    @Inject
    GCMClientManager gcmClientManager;
    @Inject
    GCMMessageReceivedHandler gcmMessageReceivedHandler;
    @Inject
    Logger logger;
    @Inject
    LoggerUtil loggerUtil;

    @Inject
    DriverService driverService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fields are injected only after the base service is created; without this the callbacks
        // below would hit null fields.
        RoboGuice.injectMembers(getApplicationContext(), this);
    }

    /**
     * Called when message is received
     *
     * @param from SenderID
     * @param data Data Bundle containing message data as key/value pairs
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        loggerUtil.logGCM(from, data);

        if (isCurrentDriverLogged()) {

            messagesQueue.add(data);

            // The timestamp starts at zero, so the first message is always handled at once.
            // Example after a quiet period: messages at 0, 400 and 900 ms. The first is handled
            // immediately, the second schedules handling for 1400, and the third cancels that and
            // schedules 1900.
            if (lastMessagesReceivedAt + 1000 < System.currentTimeMillis()) {
                // it's been more than a second from the last notification
                handleMessages();
                lastMessagesReceivedAt = System.currentTimeMillis();
            } else {
                // Removes every pending callback on the shared handler, so only the latest delayed
                // handling survives.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> handleMessages(), 1000);
            }
            lastMessagesReceivedAt = System.currentTimeMillis();

        } else {
            logger.e("GM_GCM", "Message received without driver logged");
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        logger.i("GM_GCM", "Message sent: " + msgId);
        super.onMessageSent(msgId);
    }

    @Override
    public void onDeletedMessages() {
        logger.i("GM_GCM", "Deleted messages");
        super.onDeletedMessages();
    }

    @Override
    public void onSendError(String msgId, String error) {
        logger.e("GM_GCM", "Send error: msgId = " + msgId + ", error = " + error);
        gcmClientManager.handleError(msgId);
        super.onSendError(msgId, error);
    }

    /**
     * Check whether the current driver is logged in
     *
     * @return true if a driver is logged in, false otherwise
     */
    private boolean isCurrentDriverLogged() {
        return driverService.isCurrentDriverLogged();
    }

    /**
     * Passes the queued messages, if any, to the received message handler.
     */
    final void handleMessages() {

        if (!CollectionUtil.isEmpty(messagesQueue)) {
            gcmMessageReceivedHandler.messageReceived(getApplication(), messagesQueue)
                    .subscribe(
                            object -> logger.i("GM_GCM", "GCM messages received " +
                                    "processed successful"),
                            throwable -> logger.crashlytics("GM_GCM", "Error handling" +
                                    " message received", throwable));
        }

    }

}
