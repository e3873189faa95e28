/*
 * Runnable bound to one LoadingActivity that, when run, calls finishLoadRoute on that activity and
 * nothing more.
 */
package com.aldaria.android.activity;

final class LoadingActivity$$Lambda$54 implements Runnable {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$54(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static Runnable lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$54(loadingActivity);
    }

    public void run() {
        this.arg$1.finishLoadRoute();
    }
}
