/*
 * Click listener bound to one LunchControlActivity that forwards each image tap to the activity's
 * static tap handler.
 */
package com.aldaria.android.activity;

import android.view.View;

final class LunchControlActivity$$Lambda$1 implements View.OnClickListener {
    private final LunchControlActivity arg$1;

    private LunchControlActivity$$Lambda$1(LunchControlActivity lunchControlActivity) {
        this.arg$1 = lunchControlActivity;
    }

    public static View.OnClickListener lambdaFactory$(LunchControlActivity lunchControlActivity) {
        return new LunchControlActivity$$Lambda$1(lunchControlActivity);
    }

    public void onClick(View view) {
        LunchControlActivity._lambda$getOnImageClickListener$237(this.arg$1, view);
    }
}
