/*
 * On each run, sends the queued device-statistic logs if a server address is configured, and
 * otherwise only logs a debug line.
 */
package com.aldaria.android.daemon;

import com.google.inject.Inject;
import com.aldaria.driver.core.service.DeviceStatisticLogService;
import com.aldaria.driver.core.util.ServerAddressHelper;

public class DaemonDeviceStatisticLogQueueSender extends DaemonSender {

    @Inject DeviceStatisticLogService deviceStatisticLogService;
    @Inject ServerAddressHelper serverAddressHelper;

    /**
     * Synchronized, so two threads cannot send the same queue through this object at the same
     * time.
     */
    protected synchronized void process() {
        if( !serverAddressHelper.existsServerConfigured() ){
            logger.d("GM_DAEMON","Not exist server address configured...");
        } else {
            deviceStatisticLogService.sendQueue();
        }
    }
}
