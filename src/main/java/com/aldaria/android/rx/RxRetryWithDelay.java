package com.aldaria.android.rx;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Notification;
import rx.Observable;
import rx.functions.Func1;

/**
 * Produces the delay stream for each failed attempt and allows at most maxRetries - 1 retries;
 * the error of the attempt after them ends the stream.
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
        // The attempt after the last retry passes its error on, so the source fails with it.
        return attempts
                .zipWith(Observable.range(0, maxRetries), (n, i) -> {
                    if (i == maxRetries - 1) {
                        return Observable.<Long>error(n);
                    }
                    int delay = i == 0 ? initialDelay : periodicDelay;
                    Log.i("GM_DRIVER", "Delay retry by " + delay + " second(s)");
                    return Observable.timer(delay, TimeUnit.SECONDS);
                })
                .flatMap(retry -> retry);
    }
}
