/*
 * Runs in the background to emit one payload over the chat client: the current driver, loaded with
 * only its _id column, paired with the configured company id. call builds the wrapper, serializes
 * it and emits it in one step. A failure in loading the driver, reading the company id,
 * serializing or emitting therefore ends in onException, which logs it.
 */
package com.aldaria.android.chat.task;

import android.content.Context;

import com.google.inject.Inject;
import com.aldaria.android.chat.domain.UserAvailableWrapper;
import com.aldaria.driver.core.chat.ChatClient;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import roboguice.util.RoboAsyncTask;

public class AcknowledgeUserTask extends RoboAsyncTask<Void>{

    @Inject
    ChatClient chatClient;
    @Inject
    DriverService driverService;
    @Inject
    GlobalConfigurationService globalConfigurationManager;
    @Inject
    Logger logger;

    public AcknowledgeUserTask(Context context) {
        super(context);
    }

    @Override
    public Void call() throws Exception {
        chatClient.emit(SerializerUtil.objectToString(createAcknowledgeUserMessage()));
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // The error is logged and not rethrown, so the task ends without sending anything and
        // without a retry.
        logger.e("GM_CHAT", "Error on user acknowledge", e);
    }

    private UserAvailableWrapper createAcknowledgeUserMessage() throws MonetException {
        return new UserAvailableWrapper(driverService.getDriverWithColumns("_id"), globalConfigurationManager.getCompanyId());
    }
}
