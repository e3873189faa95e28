/*
 * An Rx consumer that passes each emitted List to the onSuccessListRoute method of the activity it
 * captured when it was created.
 */
package com.aldaria.android.activity;

import java.util.List;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$13 implements Action1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$13(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$13(loadingActivity);
    }

    @Override
    public void call(Object obj) {
        // This is an unchecked cast: a null item is passed on as null, and a non-List item throws
        // ClassCastException.
        this.arg$1.onSuccessListRoute((List) obj);
    }
}
