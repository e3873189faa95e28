/*
 * RxJava Action1 bound to one LoadingActivity that casts the received object to Throwable and
 * passes it, with the activity, to a static LoadingActivity handler.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$51 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$51(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$51(loadingActivity);
    }

    public void call(Object obj) {
        // The cast throws ClassCastException for anything that is not a Throwable.
        LoadingActivity._lambda$assignEquipmentToRoute$287(this.arg$1, (Throwable) obj);
    }
}
