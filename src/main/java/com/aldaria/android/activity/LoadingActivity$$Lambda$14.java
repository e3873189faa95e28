/*
 * An Rx error consumer. It casts each item it receives to Throwable and passes it, together with
 * the captured LoadingActivity, to a static handler on that class.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$14 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$14(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$14(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$listRoutes$258(this.arg$1, (Throwable) obj);
    }
}
