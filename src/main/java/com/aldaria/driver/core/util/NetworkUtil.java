/*
 * Reports whether an active network exists and is connected, through the injected
 * ConnectivityManager.
 */
package com.aldaria.driver.core.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class NetworkUtil {

    @Inject ConnectivityManager connectivityManager;
    
    /**
     * @return true if have connection
     */
    public boolean hasConnection(){
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as no
        // connection.
        return activeNetwork != null && activeNetwork.isConnected(); 
    }
}
