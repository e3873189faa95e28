/*
 * On each run, sends the general request queue to the server, but only when a server address is
 * configured and a driver is stored in the session. Send errors are logged and not rethrown, so
 * they never leave run.
 */
package com.aldaria.android.daemon;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.service.QueueService;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.solberen.webclient.exception.MonetException;

public class DaemonQueueSender extends DaemonSender {

    @Inject QueueService queueService;
    @Inject ServerAddressHelper serverAddressHelper;

    protected synchronized void process() {
        // When isValid is false nothing is sent and no exception is raised.
        if( isValid() ){
            try{
                logger.i("GM_DAEMON","Running QueueRequest Daemon...");
                queueService.sendQueue();
            } catch( MonetException e){
                logger.e("GM_DAEMON","Error when sending queue to server...", e);
            }
        }
    }

    /**
     * Checks the server first, so with no server configured the session is not read at all; only
     * the first failing check is logged.
     */
    private boolean isValid(){
        boolean isValid = false;
        if( !serverAddressHelper.existsServerConfigured() ){
            logger.d("GM_DAEMON","Not exist server address configured...");
        } else if( Session.getSession().getDriver() == null ){
            logger.d("GM_DAEMON","Not exist driver saved in database...");
        } else {
            isValid = true;
        }
        return isValid;
    }
}
