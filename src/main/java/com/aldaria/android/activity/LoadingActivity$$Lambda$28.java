/*
 * An error consumer tied to a LoadingActivity. Each item is cast to Throwable and forwarded with
 * that activity to a static handler on the class.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$28 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$28(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$28(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$validateDriverAlreadyAssignedAsHelperToAnyRouteInProgress$269(this.arg$1, (Throwable) obj);
    }
}
