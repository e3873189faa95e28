/*
 * An Rx consumer that casts each item to String and passes it to updateStepFromLoadRoute on the
 * LoadingActivity it captured.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$18 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$18(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$18(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        // A non-String item throws ClassCastException at this cast, before the activity method
        // runs.
        this.arg$1.updateStepFromLoadRoute((String) obj);
    }
}
