/*
 * Forwards each received broadcast to the injected network-state observable by calling
 * stateConnectionChanged, without reading the intent.
 */
package com.aldaria.android.receiver;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.observable.NetworkStateObservable;

public class NetworkStateChangeReceiver extends BaseReceiver {

    @Inject
    NetworkStateObservable networkStateObservable;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        networkStateObservable.stateConnectionChanged();
    }
}
