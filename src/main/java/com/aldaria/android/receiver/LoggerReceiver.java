/*
 * Records device events as statistics. Each received action is logged to the console and then
 * matched against airplane-mode, boot, shutdown, reboot, GPS provider or mode, and time or
 * timezone changes, each of which maps to a DeviceStatisticMessage passed to
 * DeviceStatisticLogService. Connectivity changes are the exception: they are not sent to the log
 * service but are counted in a shared preference. Actions that match none of these are only
 * written to the logger.
 */
package com.aldaria.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.inject.Inject;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.DeviceStatisticMessage;
import com.aldaria.driver.core.service.DeviceStatisticLogService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;

public class LoggerReceiver extends BaseReceiver {

    @Inject
    DeviceStatisticLogService deviceStatisticLogService;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        treatIntent(intent);
    }

    /**
     * Treat the device action and log it. Called from handleReceive.
     *
     * @param intent action to be treated by the logger
     */
    private void treatIntent(Intent intent) {
        // Every intent is logged here, whether or not a branch below handles it.
        logger.i("LoggerReceiver handling this intent: ----> " + intent.getAction());

		/*
         * AIRPLANE MODE
		 */
        if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {

            deviceStatisticLogService.log(DeviceStatisticMessage.AIRPLANE_MODE_CHANGED);

		/*
         * BOOT COMPLETED
		 */
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            deviceStatisticLogService.log(DeviceStatisticMessage.BOOT_COMPLETED);

		/*
		 * SHUTDOWN
		 */
        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {

            deviceStatisticLogService.log(DeviceStatisticMessage.SHUTDOWN);

		/*
		 * REBOOT
		 */
        } else if (intent.getAction().equals(Intent.ACTION_REBOOT)) {

            deviceStatisticLogService.log(DeviceStatisticMessage.REBOOT);

		/*
		 * CONNECTIVITY_CHANGE
		 */
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            // Connectivity changes are counted instead of logged per event.
            increaseConnectivityChangedCount();

		/*
		 * GPS MODE
		 */
        } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {

            // Provider changes and location mode changes are recorded as the same GPS_CHANGE
            // message.
            deviceStatisticLogService.log(DeviceStatisticMessage.GPS_CHANGE);
        } else if (intent.getAction().equals(LocationManager.MODE_CHANGED_ACTION)) {

            deviceStatisticLogService.log(DeviceStatisticMessage.GPS_CHANGE);
        }

		/*
		 * TIME CHANGED
		 */
        else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {

            // Time and timezone changes are both recorded as TIME_CHANGED.
            deviceStatisticLogService.log(DeviceStatisticMessage.TIME_CHANGED);
        }
    }

    /**
     * Reads the stored count, adds one and writes it back; for example, a stored 4 becomes 5.
     */
    private void increaseConnectivityChangedCount() {
        String connectivityChangeKey = SharedPreferenceKey.CONNECTIVITY_CHANGE.getValue();
        long connectivityChangedCount = SharedPreferenceHelper.getLong(connectivityChangeKey);
        SharedPreferenceHelper.setLong(connectivityChangeKey, ++connectivityChangedCount);
    }
}
