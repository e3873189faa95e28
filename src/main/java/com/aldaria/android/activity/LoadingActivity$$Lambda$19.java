/*
 * Handles Rx errors. It casts each incoming item to Throwable and calls a static LoadingActivity
 * handler with the captured activity and that error.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$19 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$19(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$19(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$loadRoute$260(this.arg$1, (Throwable) obj);
    }
}
