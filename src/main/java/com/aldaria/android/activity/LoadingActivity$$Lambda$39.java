/*
 * An Rx consumer that passes each emitted item, uncast, together with the captured
 * LoadingActivity, to a static handler on that class.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$39 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$39(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$39(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$assignDriverAndEquipmentToRoute$278(this.arg$1, obj);
    }
}
