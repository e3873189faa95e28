/*
 * Shows an hours-remaining warning through HoursRemainingUtil when the received intent has extras,
 * choosing between a lunch and a break message key.
 */
package com.aldaria.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.driver.core.i18n.I18N;

public class HoursRemainingReceiver extends BaseReceiver {
    @Inject
    protected I18N i18N;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        Bundle extra = intent.getExtras();
        if (extra != null) {
            // Only whether the flag is present matters, not its value. An intent with no extras at
            // all shows no warning, even if it is meant as a break warning.
            HoursRemainingUtil.generateWarning(i18N, context, intent.hasExtra("hoursRemainingLunchFlag") ? "hoursRemainingLunch" : "hoursRemainingBreak");
        }
    }
}
