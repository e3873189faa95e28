/*
 * Dialog button listener bound to one LoadingActivity; each click passes the activity, the dialog
 * and the clicked button's index unchanged to a static LoadingActivity handler, which decides what
 * happens.
 */
package com.aldaria.android.activity;

import android.content.DialogInterface;

final class LoadingActivity$$Lambda$5 implements DialogInterface.OnClickListener {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$5(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$5(loadingActivity);
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        LoadingActivity._lambda$new$250(this.arg$1, dialogInterface, i);
    }
}
