/*
 * Uploads one device statistic log by posting it to the DEVICE_STATISTIC_LOG path through
 * GenericNetwork's two-argument post. That post discards the response, so callers learn of a
 * failure only through a MonetException.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.DeviceStatisticLog;
import com.aldaria.driver.core.domain.AldariaServices;
import com.solberen.webclient.exception.MonetException;

public class DeviceStatisticLogNetwork extends GenericNetwork<DeviceStatisticLog> {

    @Inject
    public DeviceStatisticLogNetwork() {
        super(DeviceStatisticLog.class);
    }

    public void sendStatisticLog(DeviceStatisticLog statisticLog) throws MonetException {
        post(AldariaServices.DEVICE_STATISTIC_LOG.getText(), statisticLog);
    }

}
