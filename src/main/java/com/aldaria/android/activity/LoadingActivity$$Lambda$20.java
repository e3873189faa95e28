/*
 * A no-argument Rx callback. When called, it runs a static LoadingActivity handler, giving it only
 * the activity captured at creation.
 */
package com.aldaria.android.activity;

import rx.functions.Action0;

final class LoadingActivity$$Lambda$20 implements Action0 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$20(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action0 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$20(loadingActivity);
    }

    @Override
    public void call() {
        LoadingActivity._lambda$loadRoute$261(this.arg$1);
    }
}
