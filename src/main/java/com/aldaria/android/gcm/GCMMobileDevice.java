/*
 * Stores a new push registration token both locally and on the server through MobileDeviceService.
 * On subscription, updatePushKey loads the stored device, sets its push key and replaces all
 * stored devices with it. It then sends the token to the server and emits the device. Because the
 * local write comes first, a MonetException from the server call leaves the new key saved locally.
 */
package com.aldaria.android.gcm;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.rx.Rx;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.MobileDeviceService;
import com.solberen.webclient.exception.MonetException;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class GCMMobileDevice {

    @Inject
    MobileDeviceService mobileDeviceService;
    @Inject
    Logger logger;

    @Inject
    public GCMMobileDevice() {
    }

    /**
     * Store the Push Notification information in Local DB and Server.
     * @param registrationId Token retrieved from Google Cloud Message Platform
     */
    public Observable<MobileDevice> updatePushKey(final String registrationId){
        return Observable
                .create(new Observable.OnSubscribe<MobileDevice>() {

                    @Override
                    public void call(Subscriber<? super MobileDevice> subscriber) {
                        try {
                            logger.i("GM_GCM", "Saving in DB Google API Key");
                            MobileDevice device = getDevice();
                            device.setPushKey(registrationId);
                            refreshDevice(device);

                            logger.i("GM_GCM", "Submitting Google Key to server");
                            mobileDeviceService.updatePushKey(registrationId);

                            // Emitted only after both the local write and the server call have
                            // returned.
                            subscriber.onNext(device);

                        } catch (MonetException e) {
                            subscriber.onError(e);
                        }
                        subscriber.onCompleted();
                    }
                })
                .compose(Rx.<MobileDevice>applySchedulers());
    }

    public MobileDevice getDevice() {
        return mobileDeviceService.getDevice();
    }

    /**
     * Deleting everything first leaves the given device as the only stored one.
     */
    private void refreshDevice(MobileDevice device) {
        mobileDeviceService.deleteAll();
        mobileDeviceService.insert(device);
    }
}
