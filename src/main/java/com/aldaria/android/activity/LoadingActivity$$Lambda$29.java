/*
 * An Rx consumer that holds a LoadingActivity and a Route. Each item is cast to Boolean and passed
 * with both to a static LoadingActivity handler.
 */
package com.aldaria.android.activity;

import com.aldaria.driver.core.domain.Route;

import rx.functions.Action1;

final class LoadingActivity$$Lambda$29 implements Action1 {
    private final LoadingActivity arg$1;
    private final Route arg$2;

    private LoadingActivity$$Lambda$29(LoadingActivity loadingActivity, Route route) {
        this.arg$1 = loadingActivity;
        this.arg$2 = route;
    }

    public static Action1 lambdaFactory$(LoadingActivity loadingActivity, Route route) {
        return new LoadingActivity$$Lambda$29(loadingActivity, route);
    }

    @Override
    public void call(Object obj) {
        // A null item is forwarded as null, and a value of any other type throws
        // ClassCastException here.
        LoadingActivity._lambda$validateDriverAlreadyAssignedAsHelperToCurrentRoute$270(this.arg$1, this.arg$2, (Boolean) obj);
    }
}
