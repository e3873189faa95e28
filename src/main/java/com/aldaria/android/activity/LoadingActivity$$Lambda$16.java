/*
 * An Rx consumer that casts each emitted item to Route and calls loadRoute with it on the
 * LoadingActivity captured at creation.
 */
package com.aldaria.android.activity;

import com.aldaria.driver.core.domain.Route;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$16 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$16(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$16(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        // A null item reaches loadRoute as null, and an item that is not a Route throws
        // ClassCastException.
        this.arg$1.loadRoute((Route) obj);
    }
}
