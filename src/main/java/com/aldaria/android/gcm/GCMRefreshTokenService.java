/*
 * Reacts to instance ID token refreshes by fetching a new token, caching it in GCMToken and
 * sending it through GCMMobileDevice.updatePushKey, only logging the outcome. Members are injected
 * by RoboGuice in onCreate, because Android instantiates the service itself. onDestroy
 * unsubscribes any update still running so its callbacks no longer fire.
 */
package com.aldaria.android.gcm;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.inject.Inject;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.logger.Logger;

import java.io.IOException;

import roboguice.RoboGuice;

import rx.Subscription;
import rx.functions.Action1;

public class GCMRefreshTokenService extends InstanceIDListenerService {

    @Inject
    GCMMobileDevice gcmMobileDevice;
    @Inject
    Logger logger;

    @Inject
    GCMToken gcmToken;

    private Subscription registrationHandlerSubscription;

    @Override
    public void onCreate() {
        super.onCreate();
        RoboGuice.injectMembers(getApplicationContext(), this);
    }

    @Override
    public void onTokenRefresh() {
        try {
            logger.i("GM_GCM", "Refreshing GCM token");
            InstanceID instanceID = InstanceID.getInstance(this);
            // An IOException from getToken skips both the cache and the server update and is only
            // logged.
            String registrationId = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);

            gcmToken.setToken(registrationId);

            // The field holds only the latest subscription, which is the one onDestroy cancels.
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
                }
            );

        } catch (IOException e) {
            logger.e("GM_GCM", "Error trying refresh GCM token (Registration Id)", e);
        }

    }

    @Override
    public void onDestroy() {
        logger.w("GM_GCM", "Destroying " + GCMRefreshTokenService.class.getSimpleName());
        cancelRegistrationHandler();
        super.onDestroy();
    }

    private void cancelRegistrationHandler() {
        // The null check covers destruction before any token refresh has happened.
        if (registrationHandlerSubscription != null && !registrationHandlerSubscription.isUnsubscribed()) {
            registrationHandlerSubscription.unsubscribe();
        }
    }
}
