/*
 * An Rx consumer bound to a LoadingActivity, a Route and an int, all captured at creation. Each
 * emitted item is cast to Boolean and passed with those three values to a static LoadingActivity
 * handler.
 */
package com.aldaria.android.activity;

import com.aldaria.driver.core.domain.Route;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$27 implements Action1 {
    private final LoadingActivity arg$1;
    private final Route arg$2;
    /**
     * Stored as given and passed on unchanged on every call.
     */
    private final int arg$3;

    private LoadingActivity$$Lambda$27(LoadingActivity loadingActivity, Route route, int i) {
        this.arg$1 = loadingActivity;
        this.arg$2 = route;
        this.arg$3 = i;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity, Route route, int i) {
        return new LoadingActivity$$Lambda$27(loadingActivity, route, i);
    }

    @Override
    public void call(Object obj) {
        // A null item passes through this cast as null, while any non-Boolean item throws
        // ClassCastException.
        LoadingActivity._lambda$validateDriverAlreadyAssignedAsHelperToAnyRouteInProgress$268(this.arg$1, this.arg$2, this.arg$3, (Boolean) obj);
    }
}
