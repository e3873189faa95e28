/*
 * A no-argument Rx callback that holds a DialogActivityAdapter instead of the activity. When
 * invoked, it dismisses that adapter's dialog.
 */
package com.aldaria.android.activity;

import com.aldaria.android.task.listener.DialogActivityAdapter;

import rx.functions.Action0;

final class LoadingActivity$$Lambda$15 implements Action0 {
    /**
     * The adapter whose dialog is closed, fixed when the callback is created.
     */
    private final DialogActivityAdapter arg$1;

    private LoadingActivity$$Lambda$15(DialogActivityAdapter dialogActivityAdapter) {
        this.arg$1 = dialogActivityAdapter;
    }

    public static Action0 lambdaFactory$(DialogActivityAdapter dialogActivityAdapter) {
        return new LoadingActivity$$Lambda$15(dialogActivityAdapter);
    }

    @Override
    public void call() {
        this.arg$1.dismissDialog();
    }
}
