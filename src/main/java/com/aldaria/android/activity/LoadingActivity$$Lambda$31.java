/*
 * A stateless Rx consumer that passes each item, uncast, to a static LoadingActivity handler. No
 * activity reference is held.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$31 implements Action1 {
    private static final LoadingActivity$$Lambda$31 instance = new LoadingActivity$$Lambda$31();

    private LoadingActivity$$Lambda$31() {
    }

    public static Action1 lambdaFactory$() {
        // Every call returns the same shared instance.
        return instance;
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$overrideDriverAssignmentsFromRoute$272(obj);
    }
}
