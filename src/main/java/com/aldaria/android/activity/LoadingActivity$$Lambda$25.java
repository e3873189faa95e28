/*
 * A subscribe action for an Rx Observable. When a subscriber arrives, it is cast to Subscriber and
 * handed with the captured LoadingActivity to a static method.
 */
package com.aldaria.android.activity;

import rx.Observable;
import rx.Subscriber;

final class LoadingActivity$$Lambda$25 implements Observable.OnSubscribe {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$25(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Observable.OnSubscribe lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$25(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        // Under the RxJava OnSubscribe contract, the method receiving the subscriber is the one
        // that emits values and completion to it.
        LoadingActivity._lambda$downloadHosIfConfigurationStartHosOnStartRouteIsEnabledAndDriverIsSmartTrack$266(this.arg$1, (Subscriber) obj);
    }
}
