/*
 * A dialog click listener bound to one LoadingActivity. Each button press is passed on, with the
 * dialog and the button code, to a static handler on that activity class.
 */
package com.aldaria.android.activity;

import android.content.DialogInterface;

final class LoadingActivity$$Lambda$1 implements DialogInterface.OnClickListener {
    private final LoadingActivity arg$1;

    private LoadingActivity$$Lambda$1(LoadingActivity loadingActivity) {
        this.arg$1 = loadingActivity;
    }

    /**
     * The constructor is private, so this factory is the only way to create an instance.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(LoadingActivity loadingActivity) {
        return new LoadingActivity$$Lambda$1(loadingActivity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoadingActivity._lambda$new$246(this.arg$1, dialog, which);
    }
}
