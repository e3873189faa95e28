/*
 * Reads device state: the current battery level from the sticky battery broadcast, and whether
 * external storage is mounted.
 */
package com.aldaria.driver.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public final class DeviceUtil {

    @Inject
    Context context;

    public int getBatteryLevel() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent levelIntent = context.registerReceiver(null, intentFilter);
        // Raw level, not divided by EXTRA_SCALE; -1 when the extra is absent.
        return levelIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public boolean isSdCardMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
