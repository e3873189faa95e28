// A plain stand-in for Fabric, used by ApplicationLogger.crashlyticsInit to start crash reporting.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts kits for the app.
 */
public final class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        Context applicationContext = context.getApplicationContext();
        for (Kit kit : kits) {
            kit.onStart(applicationContext);
            Log.i(TAG, "Started " + kit.getClass().getSimpleName() + " for " + applicationContext.getPackageName());
        }
    }
}
