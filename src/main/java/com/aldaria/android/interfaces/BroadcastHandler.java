package com.aldaria.android.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Callback for one kind of broadcast, given the receiving context and intent.
 */
public interface BroadcastHandler {

    /**
     * Run when a particular broadcast is received
     */
    public void run(Context context, Intent intent);

}
