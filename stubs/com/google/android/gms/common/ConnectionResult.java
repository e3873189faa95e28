// A plain stand-in for Google Play Services' ConnectionResult, used by GCMClientManagerImpl,
// MapRouteActivity and SmartTrackAddNewCustomerActivity to read the availability check.
package com.google.android.gms.common;

/**
 * Result codes of the Play Services availability check. The app only tests for SUCCESS.
 */
public final class ConnectionResult {

    /** The services are present and usable. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
