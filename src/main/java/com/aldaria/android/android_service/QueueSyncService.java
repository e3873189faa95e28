/*
 * Started through the static start helper. Each start command triggers one send of the queue and
 * then stops the service for that start id.
 */
package com.aldaria.android.android_service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;
import com.aldaria.android.queue.QueueSender;

/**
 * Sends the queued requests to the server once per start. The sending runs in the background
 * through QueueSender, which skips it when no server, no logged driver or no connection is there.
 */
public class QueueSyncService extends BaseService {

    @Inject
    QueueSender queueSender;

    public static void start(Context context) {
        context.startService(new Intent(context, QueueSyncService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The send is not tied to the service's subscriptions, so stopping the service does not
        // cut a send that is under way.
        queueSender.send();
        // stopSelf with a start id stops the service only if no later start has arrived in the
        // meantime.
        stopSelf(startId);
        // The system does not restart the service if it is killed; the next start call triggers a
        // new send.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
