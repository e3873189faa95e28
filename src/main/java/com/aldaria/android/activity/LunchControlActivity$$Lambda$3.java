/*
 * Dialog button listener bound to one LunchControlActivity; any button click, whatever its index,
 * runs the end-lunch confirmation handler with its checks and error dialogs.
 */
package com.aldaria.android.activity;

import android.content.DialogInterface;

final class LunchControlActivity$$Lambda$3 implements DialogInterface.OnClickListener {
    private final LunchControlActivity arg$1;

    private LunchControlActivity$$Lambda$3(LunchControlActivity lunchControlActivity) {
        this.arg$1 = lunchControlActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(LunchControlActivity lunchControlActivity) {
        return new LunchControlActivity$$Lambda$3(lunchControlActivity);
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        LunchControlActivity._lambda$getOnConfirmEndEventListener$239(this.arg$1, dialogInterface, i);
    }
}
