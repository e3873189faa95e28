// A plain stand-in for Google Play Services' InstanceIDListenerService, the base class of
// GCMRefreshTokenService.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when this install's tokens must be fetched again. Each start of the service (an intent with
 * the action {@code com.google.android.gms.iid.InstanceID}, as the manifest declares it) is one
 * such notice and calls {@link #onTokenRefresh()} on the main thread. The service is left running,
 * so work the subclass starts there can finish before the system destroys it.
 */
public class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    /**
     * Called when the tokens of this install have to be fetched again.
     */
    public void onTokenRefresh() {
    }
}
