/*
 * An error consumer that casts each item to Throwable and passes it, together with the
 * LoadingActivity captured at creation, to a static handler on that class.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$32 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$32(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$32(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$overrideDriverAssignmentsFromRoute$273(this.arg$1, (Throwable) obj);
    }
}
