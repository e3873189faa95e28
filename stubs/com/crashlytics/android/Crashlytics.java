// A plain stand-in for Crashlytics, the crash-reporting service, used by ApplicationLogger and
// LoadingActivity: what is reported goes to android.util.Log (tag "Crashlytics" unless the caller
// gives one).
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Reports go out once Fabric has started a Crashlytics kit that is not disabled; before that, or
 * with a disabled kit, they are dropped, as crash reporting is not running.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile Crashlytics running;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        running = this;
    }

    public static void log(int priority, String tag, String msg) {
        if (isReporting()) {
            Log.println(priority, tag, msg);
        }
    }

    /**
     * Reports a caught (non-fatal) exception.
     */
    public static void logException(Throwable throwable) {
        if (isReporting()) {
            // Only written to logcat in this stub, unlike Crashlytics, which also records the
            // exception and uploads it as a non-fatal report.
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }

    /**
     * Sets a key that goes with the following reports.
     */
    public static void setString(String key, String value) {
        if (isReporting()) {
            Log.d(TAG, "Key " + key + " = " + value);
        }
    }

    /**
     * Sets the user the following reports belong to.
     */
    public static void setUserIdentifier(String identifier) {
        if (isReporting()) {
            Log.d(TAG, "User " + identifier);
        }
    }

    private static boolean isReporting() {
        Crashlytics kit = running;
        return kit != null && (kit.core == null || !kit.core.isDisabled());
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
