/*
 * An error consumer for an Rx chain. It casts each item to Throwable and passes it, with the
 * captured LoadingActivity, to a static handler on that class.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$17 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$17(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$17(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$createRouteAction$259(this.arg$1, (Throwable) obj);
    }
}
