/*
 * Stateless RxJava Action1 that hands each received value to a static LoadingActivity handler; one
 * instance is reused for every caller.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$44 implements Action1 {
    /**
     * It holds no state, so this single instance serves every lambdaFactory$ call.
     */
    private static final LoadingActivity$$Lambda$44 instance = new LoadingActivity$$Lambda$44();

    private LoadingActivity$$Lambda$44() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    public void call(Object obj) {
        LoadingActivity._lambda$overrideDriverAndEquipmentAssignDriverAndEquipmentToRoute$282(obj);
    }
}
