/*
 * Holds the app's single websocket connection to the chat server and sends and receives chat
 * traffic over it. connect opens the socket asynchronously and blocks overlapping attempts with a
 * flag that connectCallback clears. On success the callback installs the socket callbacks,
 * acknowledges the user, sends pending messages and notifies the listener. Incoming text is queued
 * on one shared MessageReceivedTask, and outgoing text goes through emit, which drops messages
 * while the socket is closed. Callbacks call the listener without a null check, so
 * addChatEventListener must be called before connect.
 */
package com.aldaria.android.chat;

import android.content.Context;

import com.google.inject.Singleton;
import com.aldaria.android.chat.domain.RequestMessageStatusWrapper;
import com.aldaria.android.chat.task.AcknowledgeUserTask;
import com.aldaria.android.chat.task.MessageReceivedTask;
import com.aldaria.android.chat.task.PendingMessagesTask;
import com.aldaria.android.chat.task.RequestDispatcherTask;
import com.aldaria.android.chat.task.WrapMessageForReadEventAsync;
import com.aldaria.driver.core.chat.ChatClient;
import com.aldaria.driver.core.domain.NodeConfiguration;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.service.NodeConfigurationService;
import com.aldaria.driver.core.service.UserMessageService;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Singleton
public class WebSocketChatClient implements ChatClient {

    @Inject
    NodeConfigurationService nodeConfigurationService;
    @Inject
    GlobalConfigurationService globalConfigurationService;
    @Inject
    UserMessageService userMessageService;

    @Inject
    Logger logger;

    @Inject
    Context context;

    @Inject
    WrapMessageForReadEventAsync wrapMessageForReadEventAsync;

    private ChatEventListener chatEventListener;

    private MessageReceivedTask messageReceivedTask;

    private WebSocket client;

    /**
     * False while a connection attempt is in flight; volatile because connectCallback resets it on
     * the library's thread, outside the synchronized connect.
     */
    private volatile boolean canConnect = true;

    @Inject
    public WebSocketChatClient() {
    }

    @Override
    public synchronized void connect() {
        // Together with the synchronized keyword, this lets only one websocket request be
        // outstanding at a time; a second call during an attempt does nothing.
        if (!isConnected() && canConnect) {
            logger.i("GM_CHAT", "Connecting to the chat client, disabling further connections");
            canConnect = false;
            AsyncHttpClient.getDefaultInstance().websocket(getChatUrl(), "chat", connectCallback);
        }
    }

    private String getChatUrl() {
        // Without a node configuration the empty string is handed to the websocket request
        // unchanged.
        String url = "";
        NodeConfiguration chatHost = nodeConfigurationService.getNodeConfiguration();
        if (chatHost != null) {
            url = chatHost.getFullURL();
            logger.i("GM_CHAT", "Chat url is: " + url);
        }
        return url;
    }

    @Override
    public void disconnect() {
        // The end and closed callbacks both go to connectionClosedCallback, so ending the socket
        // also reaches the listener's onError.
        if (isConnected())
            client.end();
    }

    @Override
    public void requestDispatcher() {
        launchRequestDispatcherTask();
    }

    @Override
    public void emitPendingChatMessages() {
        launchSendPendingMessagesTask();
    }

    @Override
    public void emit(String string) {
        WebSocket chatClient = getChatClient();
        // getChatClient may start a connection, but that completes asynchronously, so the message
        // is not sent and not queued; it is only logged.
        if (chatClient != null && chatClient.isOpen())
            chatClient.send(string);
        else
            logger.w("GM_CHAT", "Chat client is not connected, the message was not sent");
    }

    @Override
    public void addChatEventListener(ChatEventListener chatEventListener) {
        this.chatEventListener = chatEventListener;
    }

    @Override
    public ChatEventListener getChatEventListener() {
        return chatEventListener;
    }

    @Override
    public boolean isConnected() {
        // client stays null until the first successful connection, then keeps the last socket even
        // after it closes.
        return (client == null) ? false : client.isOpen();
    }

    private void createEventChannels() {
        client.setClosedCallback(connectionClosedCallback);
        client.setDataCallback(dataCallback);
        client.setStringCallback(textCallback);
        // Closed and end events share one handler, so the listener may be told of both for the
        // same disconnect.
        client.setEndCallback(connectionClosedCallback);
    }

    private void launchSendPendingMessagesTask() {
        new PendingMessagesTask(context).execute();
    }

    private void launchAcknowledgeUserTask() {
        new AcknowledgeUserTask(context).execute();
    }

    private synchronized void launchMessageReceivedTask(String jsonMessage) {
        // One task instance is created lazily and reused, so every incoming message is added to
        // the same queue; synchronized so two messages arriving together cannot each create a
        // task.
        if (messageReceivedTask == null)
            messageReceivedTask = new MessageReceivedTask(context);
        messageReceivedTask.addMessage(jsonMessage);
    }

    private void launchRequestDispatcherTask() {
        new RequestDispatcherTask(context).execute();
    }

    private final AsyncHttpClient.WebSocketConnectCallback connectCallback = new AsyncHttpClient.WebSocketConnectCallback() {
        @Override
        public void onCompleted(Exception ex, com.koushikdutta.async.http.WebSocket client) {
            // Cleared before the error check so a failed attempt still allows the next connect
            // call to retry.
            canConnect = true;
            logger.w("GM_CHAT", "Connection to the chat client finished, enabling connections again");
            if (ex != null)
                chatEventListener.onError(ex);
            else {
                // Stored before createEventChannels, which installs the callbacks on this field.
                WebSocketChatClient.this.client = client;
                createEventChannels();
                // The user is acknowledged before queued messages are sent, and the listener hears
                // of the connection only after both tasks have been started.
                launchAcknowledgeUserTask();
                launchSendPendingMessagesTask();
                chatEventListener.onConnected();

            }
        }
    };

    // Raw data frames are ignored; text messages arrive through textCallback
    private DataCallback dataCallback = new DataCallback() {
        @Override
        public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        }
    };

    private final CompletedCallback connectionClosedCallback = new CompletedCallback() {
        @Override
        public void onCompleted(Exception ex) {
            // ex may be null when the socket closes normally; it is still passed on as an error.
            chatEventListener.onError(ex);
        }
    };

    private final WebSocket.StringCallback textCallback = new WebSocket.StringCallback() {
        @Override
        public void onStringAvailable(String message) {
            launchMessageReceivedTask(message);
        }
    };

    @Override
    public void markMessagesAsRead(int fromUserId) {
        // The lookup runs on the io scheduler, and each result is sent from the main thread.
        wrapMessageForReadEventAsync.run(fromUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    logger.i("GM_CHAT", "Reading message " + s);
                    // emit runs on the main thread here, so one that finds the socket closed can
                    // start a reconnect from there.
                    emit(s);
                });
    }

    private WebSocket getChatClient() {
        if (!isConnected())
            connect();
        // May return null or a socket that is still closed, since connect only starts an attempt.
        return client;
    }

    @Override
    public void checkMessageStatus() {
        try {
            int companyId = globalConfigurationService.getCompanyId();
            List<String> pendingStatusUpdateMessage = userMessageService.getMessagesPendingStatusUpdates();
            // Nothing is sent when no message awaits a status update; with two pending ids, both
            // go into one wrapper with the company id and a single emit.
            if (pendingStatusUpdateMessage.size() > 0) {
                String messageBody = SerializerUtil.objectToString(new RequestMessageStatusWrapper(pendingStatusUpdateMessage, companyId));
                logger.i("GM_CHAT", "Verifying status: " + messageBody);
                emit(messageBody);
            }

        } catch (MonetException e) {
            // A MonetException while reading the company id or pending messages means no status
            // request is sent this time.
            logger.e("GM_CHAT", "An error has occurred while sending the message status message", e);
        }
    }
}
