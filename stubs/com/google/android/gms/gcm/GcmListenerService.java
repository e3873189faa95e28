// A plain stand-in for Google Play Services' GcmListenerService, the base class of GCMService: it
// hands a delivered push message to onMessageReceived(from, data).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives push deliveries as service starts: an intent with the action
 * {@code com.google.android.c2dm.intent.RECEIVE} (as the manifest declares it) whose extras are the
 * message. The extra "from" is the sender; "message_type" tells what arrived:
 * <ul>
 * <li>absent or "gcm": a message; every other extra is its data, passed to onMessageReceived;</li>
 * <li>"deleted_messages": messages were dropped before delivery;</li>
 * <li>"send_event": an upstream message ("google.message_id") was sent;</li>
 * <li>"send_error": an upstream message ("google.message_id") failed with "error".</li>
 * </ul>
 * Each delivery is handed over on the main thread, then the service stops once no later start is
 * pending.
 */
public class GcmListenerService extends Service {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String EXTRA_MESSAGE_ID = "google.message_id";
    private static final String EXTRA_ERROR = "error";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            String messageType = extras.getString(EXTRA_MESSAGE_TYPE);
            if (messageType == null || "gcm".equals(messageType)) {
                String from = extras.getString(EXTRA_FROM);
                Bundle data = new Bundle(extras);
                data.remove(EXTRA_FROM);
                data.remove(EXTRA_MESSAGE_TYPE);
                // Called on the main thread in this stub, unlike GcmListenerService, which runs
                // its callbacks on a background thread, so blocking work in a subclass holds up
                // the UI here.
                onMessageReceived(from, data);
            } else if ("deleted_messages".equals(messageType)) {
                onDeletedMessages();
            } else if ("send_event".equals(messageType)) {
                onMessageSent(extras.getString(EXTRA_MESSAGE_ID));
            } else if ("send_error".equals(messageType)) {
                onSendError(extras.getString(EXTRA_MESSAGE_ID), extras.getString(EXTRA_ERROR));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * A push message arrived.
     *
     * @param from the sender id
     * @param data the message's key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    /**
     * Messages addressed to this install were dropped before they could be delivered.
     */
    public void onDeletedMessages() {
    }

    /**
     * An upstream message was sent.
     */
    public void onMessageSent(String msgId) {
    }

    /**
     * An upstream message could not be sent.
     */
    public void onSendError(String msgId, String error) {
    }
}
