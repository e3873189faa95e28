/*
 * A no-argument Rx callback that calls assignDriverToRoute on the LoadingActivity it captured.
 * This lets that step run from a hook that takes no arguments.
 */
package com.aldaria.android.activity;

import rx.functions.Action0;

final class LoadingActivity$$Lambda$33 implements Action0 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$33(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action0 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$33(loadingActivity);
    }

    @Override
    public void call() {
        this.arg$1.assignDriverToRoute();
    }
}
