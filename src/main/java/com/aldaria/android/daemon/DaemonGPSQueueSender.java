/*
 * On each run, sends the queued local GPS coordinates if a server address is configured; otherwise
 * it logs and skips the send.
 */
package com.aldaria.android.daemon;

import com.google.inject.Inject;
import com.aldaria.driver.core.service.LocalCoordinateService;
import com.aldaria.driver.core.util.ServerAddressHelper;

public class DaemonGPSQueueSender extends DaemonSender {

    @Inject LocalCoordinateService localCoordinateService;
    @Inject ServerAddressHelper serverAddressHelper;

    protected synchronized void process() {
        if( !serverAddressHelper.existsServerConfigured() ){
            logger.d("GM_DAEMON","Not exist server address configured...");
        } else {
            localCoordinateService.sendQueue();
        }
    }

}
