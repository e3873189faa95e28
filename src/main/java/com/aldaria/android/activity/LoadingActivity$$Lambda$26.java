/*
 * A plain Runnable that holds a LoadingActivity and a String. run() calls a static LoadingActivity
 * handler with both, so the String is fixed when the Runnable is created.
 */
package com.aldaria.android.activity;

final class LoadingActivity$$Lambda$26 implements Runnable {
    private final LoadingActivity arg$1;
    /**
     * The value to pass on; a new instance from lambdaFactory$ is needed to send a different one.
     */
    private final String arg$2;

    private LoadingActivity$$Lambda$26(LoadingActivity loadingActivity, String str) {
        this.arg$1 = loadingActivity;
        this.arg$2 = str;
    }

    public static Runnable lambdaFactory$(LoadingActivity loadingActivity, String str) {
        return new LoadingActivity$$Lambda$26(loadingActivity, str);
    }

    @Override
    public void run() {
        LoadingActivity._lambda$updateStepFromLoadRoute$267(this.arg$1, this.arg$2);
    }
}
