/*
 * Stateless RxJava Action1 that hands each received value to a static LoadingActivity handler; one
 * instance is reused for every caller.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$47 implements Action1 {
    /**
     * It holds no state, so this single instance serves every lambdaFactory$ call.
     */
    private static final LoadingActivity$$Lambda$47 instance = new LoadingActivity$$Lambda$47();

    private LoadingActivity$$Lambda$47() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    public void call(Object obj) {
        LoadingActivity._lambda$overrideEquipmentAndAssignDriverToRoute$284(obj);
    }
}
