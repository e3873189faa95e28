/*
 * Sends locally stored pending messages over the chat client one at a time. call fetches the next
 * pending message and waits if it is the same one it saw last. It then emits a reduced copy
 * wrapped with the company id and calls itself again until getNextPendingMessage returns null.
 * previousUid and exponencialBackoff persist across iterations and runs of the same instance, and
 * call is synchronized so two threads cannot interleave their updates.
 */
package com.aldaria.android.chat.task;

import android.content.Context;

import com.aldaria.android.chat.domain.UserMessageWrapper;
import com.aldaria.android.task.RoboAsyncTaskCallback;
import com.aldaria.driver.core.chat.ChatClient;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.service.UserMessageService;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import javax.inject.Inject;

public class PendingMessagesTask extends RoboAsyncTaskCallback<Void> {

    @Inject
    ChatClient chatClient;
    @Inject
    UserMessageService userMessageService;
    @Inject
    GlobalConfigurationService globalConfigurationService;
    @Inject
    Logger logger;
    private String previousUid;
    /**
     * Delay in milliseconds used when the same message comes up again; it is kept between
     * iterations and never reset when a different uid appears.
     */
    private int exponencialBackoff = 10000;

    public PendingMessagesTask(Context context) {
        super(context);
    }

    @Override
    public synchronized Void call() throws Exception {

        UserMessage message = userMessageService.getNextPendingMessage();
        if (message == null) {
            return null;
        }
        UserMessage currentUserMessage = message;

        verifyBackoff(currentUserMessage);

        // After emitting, call recurses for the next pending message, so each sent message adds a
        // stack frame. A message that is still pending comes back next and triggers the backoff.
        chatClient.emit(SerializerUtil.objectToString(createChatMessageWrapper(message)));

        //loop
        call();

        return null;
    }

    private void verifyBackoff(UserMessage currentUserMessage) throws InterruptedException {
        // Trace from 10000: repeats of the same uid wait 20000 ms, then 40000 reaches the cap and
        // becomes 1000 ms, then 2000, 4000, 8000 and 16000, and then 1000 again. A new uid only
        // updates previousUid.
        if (previousUid != null && currentUserMessage.getMobileUid().equals(previousUid)) {
            logger.i("GM_CHAT", "Sending the same message too quickly, increasing backoff");
            exponencialBackoff *= 2;
            if (exponencialBackoff >= 30000) {
                exponencialBackoff = 1000;
            }
            Thread.sleep(exponencialBackoff);
        } else {
            previousUid = currentUserMessage.getMobileUid();
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Passes the exception to RoboAsyncTaskCallback's own handling before logging it.
        super.onException(e);
        logger.e("GM_CHAT", "Error while sending pending messages", e);
    }

    private UserMessageWrapper createChatMessageWrapper(UserMessage userMessage) throws MonetException {
        return new UserMessageWrapper(prepareUserMessageForRequest(userMessage), globalConfigurationService.getCompanyId());
    }

    /**
     * Builds a new message with only the fields the request needs. The recipient becomes a
     * one-element id array and local is set to null. getToUser and getFromUser must be non-null,
     * or a NullPointerException ends the run in onException.
     */
    private UserMessage prepareUserMessageForRequest(UserMessage userMessage) {
        UserMessage requestMessage = new UserMessage();
        requestMessage.setMessage(userMessage.getMessage());
        requestMessage.setTo(new Integer[]{userMessage.getToUser().getId()});
        requestMessage.setFrom(userMessage.getFromUser().getId());
        requestMessage.setType(userMessage.getType());
        requestMessage.setLocal(null);
        requestMessage.setMobileUid(userMessage.getMobileUid());
        return requestMessage;
    }
}
