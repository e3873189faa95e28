/*
 * Sends the pending request queue to the server on a background IO thread, but only after checking
 * that a server address is configured, a driver is logged in and the device has a connection. The
 * checks run synchronously inside the synchronized send(). The queue upload itself runs later on
 * the IO scheduler, so send() returns before any request goes out.
 */
package com.aldaria.android.queue;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.QueueService;
import com.aldaria.driver.core.util.NetworkUtil;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.solberen.webclient.exception.MonetException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

@Singleton
public class QueueSender {

    private static final String LOG_TAG = "GM_REQUEST";

    @Inject
    QueueService queueService;

    @Inject
    Logger logger;

    @Inject
    DriverService driverService;

    @Inject
    NetworkUtil networkUtil;

    @Inject
    ServerAddressHelper serverAddressHelper;

    @Inject
    public QueueSender() {

    }

    private boolean hasServerConfigured() {
        return serverAddressHelper.existsServerConfigured();
    }

    private boolean isCurrentDriverLogged() {
        return driverService.isCurrentDriverLogged();
    }

    private boolean hasConnection() {
        return networkUtil.hasConnection();
    }

    /**
     * The checks run in a fixed order and stop at the first one that fails, so only that reason is
     * logged; the result is true only when all three pass.
     */
    private boolean canSend() {
        if (!hasServerConfigured()) {
            logger.d(LOG_TAG, "Not exist server address configured");
        } else if (!isCurrentDriverLogged()) {
            logger.d(LOG_TAG, "Not exist driver saved in database");
        } else if (!hasConnection()) {
            logger.d(LOG_TAG, "Not has connection in this device");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Returns the subscription when work was scheduled and null when any precondition failed, so
     * callers must check for null. The lock covers only the checks and the subscribing, not the
     * upload.
     */
    public synchronized Subscription send() {
        if (canSend()) {
            return Observable.create(subscriber -> {
                try {
                    logger.d("Sync requests started from '" + getClass().getSimpleName() + "'");
                    queueService.sendQueue();
                    logger.d("Sync requests finished from '" + getClass().getSimpleName() + "'");
                    // The null item only signals success; the subscriber ignores its value.
                    subscriber.onNext(null);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }).subscribeOn(Schedulers.io()).subscribe((arg) -> {
            }, error -> {
                // Upload failures end here in the log and never reach the caller of send().
                logger.e("Error send queue", error);
            });
        }
        return null;
    }
}
