/*
 * Dialog button listener bound to one LunchControlActivity; any button click, whatever its index,
 * re-enables the lunch image that was disabled when it was tapped.
 */
package com.aldaria.android.activity;

import android.content.DialogInterface;

final class LunchControlActivity$$Lambda$4 implements DialogInterface.OnClickListener {
    private final LunchControlActivity arg$1;

    private LunchControlActivity$$Lambda$4(LunchControlActivity lunchControlActivity) {
        this.arg$1 = lunchControlActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(LunchControlActivity lunchControlActivity) {
        return new LunchControlActivity$$Lambda$4(lunchControlActivity);
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        LunchControlActivity._lambda$getOnDismissDialogListener$240(this.arg$1, dialogInterface, i);
    }
}
