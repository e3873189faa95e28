// A plain stand-in for Fabric's kit type: what Fabric.with starts (Crashlytics, for
// ApplicationLogger).
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A service that Fabric starts for the app.
 */
public abstract class Kit {

    /**
     * Starts this kit for the application context.
     */
    protected abstract void onStart(Context context);
}
