/*
 * A stateless Rx consumer that holds no activity. Each item is passed uncast to a static
 * LoadingActivity handler.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$34 implements Action1 {
    private static final LoadingActivity$$Lambda$34 instance = new LoadingActivity$$Lambda$34();

    private LoadingActivity$$Lambda$34() {
    }

    public static Action1 lambdaFactory$() {
        // Every factory call hands back this same single instance.
        return instance;
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$overrideEquipmentAssignmentsFromRoute$274(obj);
    }
}
