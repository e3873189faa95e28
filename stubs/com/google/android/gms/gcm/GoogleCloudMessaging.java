// A plain stand-in for Google Play Services' GoogleCloudMessaging, used by GCMClientManagerImpl
// (unregister, and the scope of the push token it requests from InstanceID).
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * The app's push registration.
 */
public class GoogleCloudMessaging {

    /** Scope of the instance id tokens that address push messages to this install. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new object on every call in this stub, where GoogleCloudMessaging hands back one
        // shared instance.
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Ends this install's push registration: the tokens it was reachable under are dropped, so a
     * later registration gets a new one.
     *
     * @throws IOException when the tokens cannot be dropped
     */
    public void unregister() throws IOException {
        InstanceID.getInstance(context).deleteInstanceID();
    }
}
