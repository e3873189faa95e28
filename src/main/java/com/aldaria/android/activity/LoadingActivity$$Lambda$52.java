/*
 * Runnable bound to one LoadingActivity that, when run, calls a static LoadingActivity method with
 * that activity as its only argument.
 */
package com.aldaria.android.activity;

final class LoadingActivity$$Lambda$52 implements Runnable {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$52(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Runnable lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$52(loadingActivity);
    }

    public void run() {
        LoadingActivity._lambda$attemptCreateSmartTrackRouteWithLastKnowLocation$288(this.arg$1);
    }
}
