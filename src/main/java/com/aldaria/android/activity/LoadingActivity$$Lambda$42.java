/*
 * An error consumer that casts each item to Throwable and calls a static LoadingActivity handler
 * with the activity captured at creation and that error.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$42 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$42(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$42(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$overrideDriverAndAssignEquipmentToRoute$281(this.arg$1, (Throwable) obj);
    }
}
