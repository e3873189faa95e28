/*
 * On each run, checks for pending user messages and, if any exist, starts ChatService to handle
 * them. Unlike the queue senders it does not check for a configured server and is not
 * synchronized.
 */
package com.aldaria.android.daemon;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.driver.core.service.UserMessageService;
import com.solberen.webclient.exception.MonetException;

public class DaemonMessageSender extends DaemonSender {

    @Inject UserMessageService messageManager;
    @Inject Context context;

    @Override
    protected void process() {
        boolean hasPendingMessages;
        try {
            hasPendingMessages = messageManager.hasPendingMessages();
            if( hasPendingMessages ){
                Intent serviceIntent = new Intent( context, ChatService.class );
                // startService only delivers the intent; the chat work itself runs inside the
                // service.
                context.startService(serviceIntent);
            }
        } catch (MonetException e) {
            // The checked exception is wrapped so it can leave process, whose signature declares
            // none, and it propagates out of run.
            throw new IllegalStateException("Database error when checking for pending messages", e);
        }
    }
}
