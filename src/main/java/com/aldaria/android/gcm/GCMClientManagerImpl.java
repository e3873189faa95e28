/*
 * Handles Google Cloud Messaging registration and keeps the current token in gcmToken, which
 * isRegisteredOnGCM and getRegistrationId read from. register needs Google Play services, creates
 * the messaging client once, and cancels any chain it started earlier. It then removes the old
 * registration, instance ID and stored token on the schedulers from Rx.applySchedulers, and only
 * after that completes does it request a new token. The token request is retried through
 * RxRetryWithDelay, and the final token or error goes to the handler. handleError only logs known
 * GCM error codes.
 */
package com.aldaria.android.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.rx.Rx;
import com.aldaria.android.rx.RxRetryWithDelay;
import com.aldaria.driver.core.exception.GooglePlayServicesUnavailableException;
import com.aldaria.driver.core.gcm.GCMClientManager;
import com.aldaria.driver.core.logger.Logger;

import java.io.IOException;

import rx.Notification;
import rx.Observable;
import rx.Subscription;

@Singleton
public class GCMClientManagerImpl implements GCMClientManager {
    @Inject Logger logger;
    @Inject GCMToken     gcmToken;
    @Inject Context      context;
    private GoogleCloudMessaging gcm;
    /**
     * Holds only the outer unregister chain; the inner token request is not stored here, so
     * cancelRegister cannot stop a request that has already started.
     */
    private Subscription         gcmRegisterSubscription;

    @Inject
    public GCMClientManagerImpl() {
    }

    @Override
    public void register(final RegistrationCompletedHandler handler)
            throws GooglePlayServicesUnavailableException {
        if (!isGooglePlayServicesAvailable()) {
            throw new GooglePlayServicesUnavailableException();
        }

        // The client is created on the first register call and reused by later calls on this
        // singleton.
        if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(context);
        }

        // Stops a registration still in progress before a new one starts, so two unregister chains
        // do not run at once.
        cancelRegister();
        // Drop the old registration first, then request a fresh token once that completes
        gcmRegisterSubscription = unregisterGCM()
                .subscribe(success -> logger.i("GM_GCM", "Successful unregister from Google API"), error -> {
                    logger.e("GM_GCM", "Error trying unregister on GCM", error);
                    handler.onFailure(error);
                }, () -> {
                    // Runs only on completion. If unregister fails, onError ends the stream first,
                    // so no new token is requested and the handler receives the failure instead.
                    registerGCM().subscribe(handler::onSuccess, handler::onFailure);
                });
    }

    @Override public void handleError(final String errId) {
        if (errId == null) {
            logger.e("GM_GCM", "Unknown error from GCM -> error = \"null\"");
            return;
        }

        // Enum.valueOf throws IllegalArgumentException for a code that matches no GCMError
        // constant, and that exception leaves this method.
        GCMError error = GCMError.valueOf(errId);
        switch (error) {
        case ACCOUNT_MISSING:
            logger.e("GM_GCM", error.getValue() + ": There is no Google account on the phone.");
            break;
        case AUTHENTICATION_FAILED:
            logger.e("GM_GCM", error.getValue() + ": Bad password.");
            break;
        case INVALID_PARAMETERS:
            logger.e("GM_GCM", error.getValue() + ": The request sent by the phone does not contain the expected parameters.");
            break;
        case INVALID_SENDER:
            logger.e("GM_GCM", error.getValue() + ": The sender account is not recognized.");
            break;
        case PHONE_REGISTRATION_ERROR:
            logger.e("GM_GCM", error.getValue() + ": Incorrect phone registration with Google.");
            break;
        case SERVICE_NOT_AVAILABLE:
            logger.e("GM_GCM", error.getValue() + ": The device can't read the response, or there " +
                    "was a 500/503 from the server that can be retried later.");
            break;
        default:
            break;
        }
    }

    @Override public boolean isRegisteredOnGCM() {
        // A null or empty token both count as not registered.
        return getRegistrationId() != null && !getRegistrationId().isEmpty();
    }

    @Override public String getRegistrationId() {
        return gcmToken.getToken();
    }

    @Override public void cancelRegister() {
        if (gcmRegisterSubscription != null && !gcmRegisterSubscription.isUnsubscribed()) {
            gcmRegisterSubscription.unsubscribe();
        }
    }

    private Observable<Object> unregisterGCM() {
        return Observable.<Object>create(subscriber -> {
            try {
                logger.i("GM_GCM", "Unregister from Google API, to renew key");
                // The steps run in order, and an IOException from any of them skips the rest,
                // including deleting the stored token.
                gcm.unregister();
                InstanceID.getInstance(context).deleteInstanceID();
                gcmToken.deleteToken();
                subscriber.onNext(null);
            }
            catch (IOException error) {
                subscriber.onError(error);
            }
            subscriber.onCompleted();
        }).compose(Rx.applySchedulers());
    }

    private Observable<String> registerGCM() {
        return Observable.<String>create(subscriber -> {
            logger.i("GM_GCM", "Register from Google API");
            try {
                String token = InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                // The token is saved before onNext, so getRegistrationId already returns it when
                // handler.onSuccess runs.
                gcmToken.setToken(token);
                subscriber.onNext(token);
            }
            catch (IOException error) {
                subscriber.onError(error);
            }
            subscriber.onCompleted();
        }).retryWhen(this::retryWithDelay).compose(Rx.applySchedulers());
    }

    private boolean isGooglePlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS counts as unavailable and makes register throw.
        return resultCode == ConnectionResult.SUCCESS;
    }

    final Observable<?> retryWithDelay(Observable<? extends Throwable> errors) {
        return new RxRetryWithDelay(3, 30, 50).call(errors);
    }
}
