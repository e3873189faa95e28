/*
 * Consumes chat payload strings queued by addMessage and applies them to local storage. Each
 * string is tried against four shapes in turn: a single user message, a read notice, a message
 * batch and a status list. A handler acts only if its field came out non-null, so one string can
 * trigger more than one handler. Received messages go through handleMessageReceived, which makes
 * sure the sender exists locally, stores the message, notifies the chat event listener and may
 * emit a receipt. Status entries are matched to local messages by mobile uid to apply new ids and
 * read dates.
 */
package com.aldaria.android.chat.task;

import android.content.Context;

import com.aldaria.android.chat.domain.BatchUserMessageWrapper;
import com.aldaria.android.chat.domain.MessageReadWrapper;
import com.aldaria.android.chat.domain.MessageStatus;
import com.aldaria.android.chat.domain.MessageStatusResponse;
import com.aldaria.android.chat.domain.ReceivedUserMessageWrapper;
import com.aldaria.android.chat.domain.UserMessageWrapper;
import com.aldaria.android.task.RoboAsyncTaskCallback;
import com.aldaria.android.util.LoggerUtil;
import com.aldaria.driver.core.chat.ChatClient;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.service.UserMessageService;
import com.aldaria.driver.core.service.UserService;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.inject.Inject;

public class MessageReceivedTask extends RoboAsyncTaskCallback<Void> {

    @Inject
    ChatClient chatClient;
    @Inject
    UserMessageService userMessageService;
    @Inject
    UserService userService;
    @Inject
    Logger logger;
    @Inject
    LoggerUtil loggerUtil;
    @Inject
    GlobalConfigurationService globalConfigurationService;
    /**
     * Bounded at 50 entries; addMessage uses add, which throws IllegalStateException when the
     * queue is full instead of waiting.
     */
    private BlockingQueue<String> messageQueue;

    public MessageReceivedTask(Context context) {
        super(context);
        messageQueue = new ArrayBlockingQueue<String>(50);
    }

    @Override
    public Void call() throws Exception {

        // take blocks until a string is available; addMessage queues before calling execute, so a
        // started run normally finds one waiting.
        String jsonMessage = messageQueue.take();

        processMessage(jsonMessage);

        return null;
    }

    public void processMessage(String jsonMessage) throws MonetException, InterruptedException {
        loggerUtil.logChat("Processing message with body ", jsonMessage);
        handleMessageType(jsonMessage);
        // After handling one string, this recurses while the queue is non-empty, so strings added
        // during processing are drained by the same run, and each queued string adds one stack
        // frame.
        if (!messageQueue.isEmpty()) {
            processMessage(messageQueue.take());
        }
    }

    /**
     * Every handler runs on every string. Each catches its own MonetException, so a string that
     * fails one shape still reaches the later ones.
     */
    public void handleMessageType(String jsonMessage) throws MonetException {
        handleUserMessage(jsonMessage);
        handleMessageRead(jsonMessage);
        handleUserMessageBatch(jsonMessage);
        handleMessageStatus(jsonMessage);
    }

    private void handleUserMessage(String jsonMessage) {
        try {
            UserMessageWrapper messageWrapper = SerializerUtil.fromToObject(jsonMessage, UserMessageWrapper.class);
            // A string of another shape can still deserialize with a null message field; the null
            // check keeps such strings from being handled as user messages.
            if (messageWrapper != null && messageWrapper.getMessage() != null) {
                handleMessageReceived(messageWrapper.getMessage());
            }
        } catch (MonetException e) {
            loggerUtil.logChat("Message received is not a user message", jsonMessage, e);
        }
    }

    private void handleMessageRead(String jsonMessage) {
        try {
            MessageReadWrapper messageReadWrapper = SerializerUtil.fromToObject(jsonMessage, MessageReadWrapper.class);
            if (messageReadWrapper != null && messageReadWrapper.getRead() != null) {
                handleMessageRead(messageReadWrapper.getRead());
            }
        } catch (MonetException e) {
            loggerUtil.logChat("Message received is not a read message", jsonMessage, e);
        }
    }

    private void handleMessageStatus(String jsonMessage) {
        try {
            MessageStatusResponse messageStatusResponse = SerializerUtil.fromToObject(jsonMessage, MessageStatusResponse.class);
            if (messageStatusResponse != null && messageStatusResponse.getStatus() != null) {
                loggerUtil.logChat("Received message of type 'STATUS' with body:", jsonMessage);
                handleMessageStatus(messageStatusResponse.getStatus());
            }
        } catch (MonetException e) {
            loggerUtil.logChat("message received is not a handle status message", jsonMessage, e);
        }
    }

    private void handleMessageStatus(List<MessageStatus> messageStatusList) throws MonetException {
        for (MessageStatus ms : messageStatusList) {
            UserMessage userMessage = userMessageService.getMessageFromMobileUID(ms.getMobileUid());
            // A differing id means the entry carries a new id for this message. The message is
            // then marked non-local, takes that id and created date, and is handled again as
            // received.
            if (!userMessage.getId().equals(ms.getId())) {
                logger.i("GM_CHAT", "Message Status update : 'CREATED' with body: " + String.valueOf(ms.getCreatedDate()));
                userMessage.setLocal(false);
                userMessage.setId(ms.getId());
                userMessage.setCreatedDate(ms.getCreatedDate());
                handleMessageReceived(userMessage);
            }
            // Applied only when the local copy has no read date yet, so a repeated status entry
            // does not run the read handling twice.
            if (userMessage.getReadDate() == null && ms.getReadDate() != null) {
                logger.i("GM_CHAT", "Message Status update : 'READ' with body: " + ms.getReadDate().toString());
                userMessage.setReadDate(ms.getReadDate());
                handleMessageRead(userMessage);
            }
        }
    }

    private void handleUserMessageBatch(String jsonMessage) {
        try {
            BatchUserMessageWrapper batchUserMessageWrapper = SerializerUtil.fromToObject(jsonMessage, BatchUserMessageWrapper.class);
            if (batchUserMessageWrapper != null && batchUserMessageWrapper.getMessage() != null) {
                // A MonetException from one message jumps to the catch below. It is logged as a
                // non-batch message, and the remaining messages in the list are not handled.
                for (UserMessage message : batchUserMessageWrapper.getMessage()) {
                    handleMessageReceived(message);
                }
            }
        } catch (MonetException e) {
            loggerUtil.logChat("Message is not a batch message update", jsonMessage, e);
        }
    }

    /**
     * Logs with the session driver's name, and notifies the listener only for messages the current
     * user sent. It then persists the message with its read state whatever its sender.
     */
    public void handleMessageRead(UserMessage userMessage) throws MonetException {
        logger.i("GM_CHAT", "User " + Session.getSession().getDriver().getName() + " on Message \""
                + userMessage.getMessage() + "\" read");

        if(userMessageService.isMessageFromCurrentUser(userMessage)) {
            logger.i("GM_CHAT", "Notifying message received");
            chatClient.getChatEventListener().onMessageRead();
        }
        userMessageService.update(userMessage);
    }

    /**
     * The string is queued before isRunning is checked. A running task picks it up through the
     * recursion in processMessage; otherwise a new run is started.
     */
    public void addMessage(String jsonMessage) {
        this.messageQueue.add(jsonMessage);

        if (!isRunning())
            execute();
    }

    /**
     * Synchronized on the task instance, so concurrent calls cannot interleave the exists check,
     * the sender creation and the delete-and-insert.
     */
    private synchronized void handleMessageReceived(UserMessage message) throws MonetException {
        // Messages flagged for translation have their text replaced by the looked-up value before
        // storage, so the stored and announced text is the translated one.
        if (message.getNeedTranslation()) {
            message.setMessage(i18N.get(message.getMessage()));
        }
        // A message that is not from the current user and already exists is acknowledged here and
        // again in the else branch below, so the receipt is emitted twice.
        if (userMessageService.messageExists(message)) {
            notifyMessageWasReceived(message);
        }
        // Makes sure the sender exists locally. The user is fetched from the network, or, when
        // that returns null, a user holding only the sender id is created.
        if (!userService.hasUser(message.getFrom())) {
            User fromUser = userService.retrieveUserFromNetwork(message.getFrom());
            if (fromUser != null) {
                userService.createOrUpdate(fromUser);
            } else {
                fromUser = new User();
                fromUser.setId(message.getFrom());
                userService.create(fromUser);
            }
        }
        // Own messages with a mobile uid replace the local row stored under that uid. Listeners
        // get an update instead of a new message, and no receipt is emitted for them here.
        if (message.getMobileUid() != null && userMessageService.isMessageFromCurrentUser(message)) {
            userMessageService.deleteMessage(message.getMobileUid());
            userMessageService.insert(message);
            chatClient.getChatEventListener().onMessageUpdated(message);
        } else {
            userMessageService.insert(message);
            chatClient.getChatEventListener().onMessageReceived(message);
            notifyMessageWasReceived(message);
        }
    }

    /**
     * Emits a ReceivedUserMessageWrapper holding the whole message and the configured company id.
     */
    private void notifyMessageWasReceived(UserMessage userMessage) throws MonetException {
        chatClient.emit(SerializerUtil.objectToString(createReceivedMessage(userMessage)));
    }

    private ReceivedUserMessageWrapper createReceivedMessage(UserMessage userMessage) throws MonetException {
        ReceivedUserMessageWrapper receivedUserMessageWrapper = new ReceivedUserMessageWrapper();
        receivedUserMessageWrapper.setReceived(userMessage);
        receivedUserMessageWrapper.setCompanyId(globalConfigurationService.getCompanyId());
        return receivedUserMessageWrapper;
    }
}
