/*
 * An error consumer bound to a LoadingActivity. Each item is cast to Throwable and passed with the
 * activity to a static handler on that class.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$38 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$38(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$38(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$assignDriverToRoute$277(this.arg$1, (Throwable) obj);
    }
}
