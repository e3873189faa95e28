/*
 * An Rx consumer that holds both a LoadingActivity and a Runnable, both fixed at creation. Each
 * emitted item goes to a static LoadingActivity handler untyped, together with those two.
 */
package com.aldaria.android.activity;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$21 implements Action1 {
    private final LoadingActivity arg$1;
    /**
     * Fixed for the life of this consumer, so a different Runnable needs a new instance from
     * lambdaFactory$.
     */
    private final Runnable arg$2;

    private LoadingActivity$$Lambda$21(LoadingActivity loadingActivity, Runnable runnable) {
        this.arg$1 = loadingActivity;
        this.arg$2 = runnable;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity, Runnable runnable) {
        return new LoadingActivity$$Lambda$21(loadingActivity, runnable);
    }

    @Override
    public void call(Object obj) {
        LoadingActivity._lambda$downloadRouteSurvey$262(this.arg$1, this.arg$2, obj);
    }
}
