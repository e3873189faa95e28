// A plain stand-in for Google Play Services' GooglePlayServicesUtil, used by GCMClientManagerImpl
// (before push registration), MapRouteActivity and SmartTrackAddNewCustomerActivity (native map or
// WebView map).
package com.google.android.gms.common;

import android.content.Context;

/**
 * Availability check of the push and map services.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The services the app asks for are the stand-ins in this source root (push, instance ids,
     * maps), compiled into the app itself, so on this host they are always present and the check
     * has no way to fail: the answer is {@link ConnectionResult#SUCCESS}.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS in this stub, and the context is ignored; the real check can return other
        // result codes when the services are missing or out of date.
        return ConnectionResult.SUCCESS;
    }
}
