/*
 * An Rx consumer that passes each item, uncast and of any type, to a static LoadingActivity
 * handler along with the activity it captured.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$23 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$23(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$23(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$downloadHosDefaultIfSmartTrack$264(this.arg$1, obj);
    }
}
