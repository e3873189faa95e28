/*
 * An Rx mapping function tied to one LoadingActivity. It takes an incoming List and returns
 * whatever the static LoadingActivity mapper produces for that activity and list.
 */
package com.aldaria.android.activity;

import java.util.List;

import rx.functions.Func1;

final class LoadingActivity$$Lambda$12 implements Func1 {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$12(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Func1 lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$12(loadingActivity);
    }

    @Override
    public Object call(Object obj) {
        // The item is cast to List without a check, so an item of any other type throws
        // ClassCastException.
        return LoadingActivity._lambda$listRoutes$257(this.arg$1, (List) obj);
    }
}
