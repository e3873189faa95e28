package com.aldaria.android.rx;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Notification;
import rx.Observable;
import rx.functions.Func1;

/**
 * Produces the delay stream for each failed attempt and allows at most maxRetries - 1 retries.
 */
public class RxRetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private int maxRetries;
    private int initialDelay; // seconds
    private int periodicDelay; // seconds

    public RxRetryWithDelay(int maxRetries, int initialDelay, int periodicDelay) {
        this.maxRetries = maxRetries;
        this.initialDelay = initialDelay;
        this.periodicDelay = periodicDelay;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        // For example, maxRetries 4, initialDelay 2 and periodicDelay 5 give waits of 2, 5 and 5
        // seconds. The first retry uses initialDelay and later ones use periodicDelay.
        return attempts
                .zipWith(Observable.range(0, maxRetries - 1), (n, i) -> i == 0 ? initialDelay : periodicDelay)
                .flatMap((delay) -> {
                    Log.i("GM_DRIVER", "Delay retry by " + delay + " second(s)");
                    return Observable.timer(delay, TimeUnit.SECONDS);
                });
    }
}
