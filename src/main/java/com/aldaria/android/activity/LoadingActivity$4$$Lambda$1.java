/*
 * Runnable bound to one location listener that, when run, has that listener's outer
 * LoadingActivity execute Action.CREATE_ROUTE.
 */
package com.aldaria.android.activity;

final class LoadingActivity$4$$Lambda$1 implements Runnable {
    private final LoadingActivity$4 arg$1;

    private LoadingActivity$4$$Lambda$1(LoadingActivity$4 listener) {
        this.arg$1 = listener;
    }

    public static Runnable lambdaFactory$(LoadingActivity$4 listener) {
        return new LoadingActivity$4$$Lambda$1(listener);
    }

    public void run() {
        LoadingActivity$4._lambda$onLocation$290(this.arg$1);
    }
}
