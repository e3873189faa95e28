/*
 * Wraps one LoadingActivity as an RxJava Action0 so that, when the action is invoked, it runs
 * overrideEquipmentAndAssignDriverToRoute on that activity.
 */
package com.aldaria.android.activity;

import rx.functions.Action0;

final class LoadingActivity$$Lambda$46 implements Action0 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$46(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action0 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$46(loadingActivity);
    }

    public void call() {
        this.arg$1.overrideEquipmentAndAssignDriverToRoute();
    }
}
