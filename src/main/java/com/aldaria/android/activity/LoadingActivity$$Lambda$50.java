/*
 * RxJava Action1 bound to one LoadingActivity that passes each received value, uncast, together
 * with the activity to a static LoadingActivity handler.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$50 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$50(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$50(loadingActivity);
    }

    public void call(Object obj) {
        LoadingActivity._lambda$assignEquipmentToRoute$286(this.arg$1, obj);
    }
}
