/*
 * Broadcasts a bare "connection changed" signal to java.util.Observable observers.
 */
package com.aldaria.android.observable;

import java.util.Observable;

public class NetworkStateObservable extends Observable{

    public void stateConnectionChanged() {
        // notifyObservers does nothing unless the changed flag is set first, and it clears the
        // flag afterwards.
        setChanged();
        notifyObservers();
    }
}
