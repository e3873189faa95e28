/*
 * Runs in the background to emit a single dispatcher request over the chat client. The request
 * carries the organization id of the current driver, loaded with only its organization_id column,
 * together with the configured company id. Building, serializing and emitting all happen inside
 * call, so any failure lands in onException and is only logged.
 */
package com.aldaria.android.chat.task;

import android.content.Context;

import com.aldaria.android.chat.domain.RequestDispatcher;
import com.aldaria.android.chat.domain.RequestDispatcherWrapper;
import com.aldaria.driver.core.chat.ChatClient;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import javax.inject.Inject;

import roboguice.util.RoboAsyncTask;

public class RequestDispatcherTask extends RoboAsyncTask<Void> {

    @Inject
    ChatClient chatClient;
    @Inject
    DriverService driverManager;
    @Inject
    GlobalConfigurationService globalConfigurationService;
    @Inject
    Logger logger;

    /**
     * Marked for injection so the container can build the task from a Context alone; the annotated
     * fields are injected after construction.
     */
    @Inject
    public RequestDispatcherTask(Context context) {
        super(context);
    }

    @Override
    public Void call() throws Exception {
        chatClient.emit(SerializerUtil.objectToString(createRequestDispatcherWrapper()));
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        logger.e("GM_CHAT", "Error while requesting dispatcher", e);
    }

    private RequestDispatcherWrapper createRequestDispatcherWrapper() throws MonetException {
        RequestDispatcherWrapper wrapper = new RequestDispatcherWrapper();
        RequestDispatcher requestDispatcher = new RequestDispatcher();
        // The driver and its organization must both be non-null; otherwise a NullPointerException
        // ends the task in onException before anything is emitted.
        requestDispatcher.setOrganizacoes(driverManager.getDriverWithColumns("organization_id").getOrganization().getId());
        wrapper.setSolicitar(requestDispatcher);
        wrapper.setCompanyId(globalConfigurationService.getCompanyId());
        return wrapper;
    }
}
