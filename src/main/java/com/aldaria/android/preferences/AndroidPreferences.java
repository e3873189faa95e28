/*
 * Stores key-value settings in the private "globalPrefs" SharedPreferences file. Every write opens
 * its own editor and commits it synchronously, so a value is on disk before the call returns.
 * Dates and doubles are kept as longs.
 */
package com.aldaria.android.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.aldaria.driver.core.preferences.Preferences;

import java.util.Date;

/**
 * Each edit() chain is completed inline with commit().
 */
@SuppressLint("CommitPrefEdits")
public class AndroidPreferences implements Preferences {

    private final SharedPreferences sharedPreferences;

    @Inject
    public AndroidPreferences(final Context context) {
        sharedPreferences = context.getSharedPreferences("globalPrefs", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false, so "unset" and "false" look the same to callers.
     */
    public boolean getBoolean(String fieldName) {
        return sharedPreferences.getBoolean(fieldName, false);
    }

    public void addBoolean(String fieldName, boolean value) {
        sharedPreferences.edit().putBoolean(fieldName, value).commit();
    }

    /**
     * Returns null when the key is absent. getLong and getInt return 0 in that case.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void addString(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public void addLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).commit();
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void addInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public Date getDate(String key) {
        long time = sharedPreferences.getLong(key, 0);
        // Zero is treated as "no date", so a stored Date at the epoch reads back as null.
        if (time == 0) {
            return null;
        }

        return new Date(time);
    }

    public void addDate(String key, Date date) {
        // A null date leaves any existing value untouched. Use remove() to clear it.
        if (date != null) {
            sharedPreferences.edit().putLong(key, date.getTime()).commit();
        }
    }

    public double getDouble(String key) {
        // Reinterprets the stored long bits as a double. An absent key gives bits 0, which decode
        // to 0.0.
        return Double.longBitsToDouble(getLong(key));
    }

    public void addDouble(String key, double value) {
        // The raw bit pattern is stored so getDouble can restore the exact value, including NaN
        // payloads.
        sharedPreferences.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).commit();
    }
}
