/*
 * Dialog button listener bound to one LunchControlActivity; any button click, whatever its index,
 * runs the start-lunch confirmation handler, which calls validateStartEvent.
 */
package com.aldaria.android.activity;

import android.content.DialogInterface;

final class LunchControlActivity$$Lambda$2 implements DialogInterface.OnClickListener {
    private final LunchControlActivity arg$1;

    private LunchControlActivity$$Lambda$2(LunchControlActivity lunchControlActivity) {
        this.arg$1 = lunchControlActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(LunchControlActivity lunchControlActivity) {
        return new LunchControlActivity$$Lambda$2(lunchControlActivity);
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        LunchControlActivity._lambda$getOnConfirmStartEventListener$238(this.arg$1, dialogInterface, i);
    }
}
