package com.aldaria.driver.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import roboguice.util.Ln;

public final class IntentUtil {
    private IntentUtil() {
    }

    /**
     * Return if the context received can accept the intent received param.
     * <p/>
     * ex. if the context is activity analyze if that activity can accept the intent
     * (navigation, barcode, etc.)
     *
     * @param context parameter
     * @param intent parameter
     * @return status - boolean if can accept.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        boolean status = true;

        // A missing context or intent counts as unavailable.
        if (context == null || intent == null) {
            Ln.d("Does not exist Context or Intent, to check if exist Intent Listener");
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        // Only activities are queried, so intents handled only by services or receivers report
        // false.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.GET_ACTIVITIES);
        // A null list and an empty list both mean no handler.
        if (list == null || list.isEmpty()) {
            Ln.d("Does not exist Intent(Listener) in S.O");
            status = false;
        }

        return status;
    }
}
