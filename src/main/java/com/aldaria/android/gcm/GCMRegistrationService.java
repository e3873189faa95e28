/*
 * Registers the device with GCM through GCMClientManager, but only when a locally stored device
 * exists, and otherwise stops itself at once. On success the handler passes the token to
 * GCMMobileDevice.updatePushKey. stopSelf is called only from that Observable's completion
 * callback. Registration failures and missing Play Services are logged, and the latter is also
 * recorded as a device statistic; neither stops the service. onDestroy unsubscribes any pending
 * update and cancels the registration.
 */
package com.aldaria.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;
import com.aldaria.android.android_service.BaseService;
import com.aldaria.driver.core.domain.DeviceStatisticMessage;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.exception.GooglePlayServicesUnavailableException;
import com.aldaria.driver.core.gcm.GCMClientManager;
import com.aldaria.driver.core.service.DeviceStatisticLogService;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class GCMRegistrationService extends BaseService {

    @Inject
    DeviceStatisticLogService deviceStatisticLogService;
    @Inject
    GCMMobileDevice gcmMobileDevice;
    @Inject
    GCMClientManager gcmClientManager;

    Subscription registrationHandlerSubscription;

    /**
     * Starts the service with a bare explicit intent, since onStartCommand reads nothing from it.
     */
    public static void start(Context context) {
        context.startService((
                new Intent(
                        context,
                        GCMRegistrationService.class
                )
        ));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every start command re-reads the device and begins a new registration; the return value is
     * whatever BaseService decides.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Getting the device from the database stored locally
        MobileDevice device = gcmMobileDevice.getDevice();

        // Register only if the device exists
        if (null == device) {
            logger.e("GM_GCM", "Device does not exist, first time open APP");
            // Stopping here means no registration is attempted until the service is started again.
            stopSelf();
        } else {
            // Register the device in the platform of Google Cloud Messaging.
            registerOnGCM();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelRegistrationHandler();
        gcmClientManager.cancelRegister();
        super.onDestroy();
    }

    /**
     * The result arrives asynchronously through registrationCompletedHandler, not as a return
     * value.
     */
    private void registerOnGCM(){
        try {
            gcmClientManager.register(registrationCompletedHandler);
        } catch (GooglePlayServicesUnavailableException e) {
            logger.e("GM_GCM", "Google Play Services does not exist, when trying to register device from API(Google-GCM)", e);
            deviceStatisticLogService.log(DeviceStatisticMessage.DEVICE_WITHOUT_GOOGLE_SERVICES);
        }
    }

    /**
     * Called before each new subscription and on destroy, so at most one update subscription is
     * tracked at a time.
     */
    final void cancelRegistrationHandler() {
        if (registrationHandlerSubscription != null && !registrationHandlerSubscription.isUnsubscribed()) {
            registrationHandlerSubscription.unsubscribe();
        }
    }

    private GCMClientManager.RegistrationCompletedHandler registrationCompletedHandler = new GCMClientManager.RegistrationCompletedHandler() {

        @Override
        public void onSuccess(String registrationId) {
            // Drops any earlier update still in flight before subscribing, so only the newest
            // token's callbacks run.
            cancelRegistrationHandler();

            registrationHandlerSubscription =
            gcmMobileDevice.updatePushKey(registrationId).subscribe(
                    new Action1<MobileDevice>() {

                        @Override
                        public void call(MobileDevice mobileDevice) {
                            logger.i("GM_GCM", "Submitted Google Key to server: " + mobileDevice.toString());
                        }
                    },
                    new Action1<Throwable>() {

                        @Override
                        public void call(Throwable error) {
                            logger.e("GM_GCM", "Error trying to update pushKey on server", error);
                        }
                    },
                    new Action0() {
                        @Override
                        public void call() {
                            // The only place the registration flow stops the service after a
                            // successful registration.
                            stopSelf();
                        }
                    }
            );
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Failure is only logged and does not call stopSelf.
            logger.e("GM_GCM", "Error trying register on GCM", throwable);
        }
    };
}
