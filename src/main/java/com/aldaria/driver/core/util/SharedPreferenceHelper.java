package com.aldaria.driver.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

import roboguice.util.Ln;

/**
 * Helper class to handle all access to SharedPreferences objects in a centralized way.
 */
@Deprecated
public final class SharedPreferenceHelper {

    private static final String GLOBAL_SHARED_PREF = "globalPrefs";
    private static final int DEFAULT_VALUE = 0;
    private static final int DEFAULT_VALUE_FOR_DATE = -1;

    /**
     * Every accessor dereferences this, so init must have run with a non-null context first. A
     * null context is only logged and leaves it unset.
     */
    private static SharedPreferences sharedPref;

    private SharedPreferenceHelper() {
    }

    /**
     * Initializes the global SharedPreferences.
     * @param context the {@link Context} used to open the preferences.
     */
    public static void init(Context context) {
        if (context == null) {
            Ln.d("Does not possible init SharedPreference without context.");
        } else {
            sharedPref = context.getSharedPreferences(GLOBAL_SHARED_PREF, Context.MODE_PRIVATE);
        }
    }

    /**
     * Gets a {@link Date} saved on the shared preference categorized by the key.
     * @param propKey the name used as key during persistence.
     * @return a saved {@link Date} object or <code>null</code> when there is no {@link Date} for this key.
     */
    public static Date getDate(String propKey) {
        // -1 is the "no date" sentinel. A stored Date of exactly -1 ms therefore reads back as
        // null.
        long date = sharedPref.getLong(propKey, DEFAULT_VALUE_FOR_DATE);
        return date == DEFAULT_VALUE_FOR_DATE ? null : new Date(date);
    }

    /**
     * Sets a {@link Calendar} instance on the persistence. This is the same behaviour as {@link
     * #setDate(String, Date)} using {@link Calendar#getTime()}. This method will do nothing if receives a null
     * object.
     * @param propKey the name used during persistence.
     * @param calendar the object to be persisted.
     */
    public static void setDate(String propKey, Calendar calendar) {
        if (calendar != null) {
            setDate(propKey, calendar.getTime());
        }
    }

    /**
     * Sets a {@link Date} instance on the persistence. The given object will be persisted as the number of
     * milliseconds that represents it and it will not save a null object.
     * @param propKey the name used during persistence.
     * @param date the object to be persisted.
     */
    public static void setDate(String propKey, Date date) {
        if (date != null) {
            // commit() writes synchronously, on the calling thread, for every setter here.
            sharedPref.edit().putLong(propKey, date.getTime()).commit();
        }
    }

    public static void setInt(String key, int value) {
        sharedPref.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String propKey) {
        return sharedPref.getBoolean(propKey, false);
    }

    public static void setBoolean(String propKey, boolean value) {
        sharedPref.edit().putBoolean(propKey, value).commit();
    }

    public static void setString(final String key, final String value) {
        sharedPref.edit().putString(key, value).commit();
    }

    public static void setLong(final String key, final long value) {
        sharedPref.edit().putLong(key, value).commit();
    }

    public static void setDouble(final String key, final double value) {
        // The double is stored as its raw bit pattern in a long slot. It must be read back with
        // getDouble, not getLong.
        sharedPref.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public static double getDouble(String key) {
        // A missing key gives bits 0, which decode to 0.0.
        return Double.longBitsToDouble(getLong(key));
    }

    public static long getLong(String key) {
        // A missing key returns 0, which cannot be told apart from a stored 0.
        return sharedPref.getLong(key, DEFAULT_VALUE);
    }

    public static int getInt(final String key) {
        return sharedPref.getInt(key, DEFAULT_VALUE);
    }

    public static String getString(final String key) {
        return sharedPref.getString(key, null);
    }

    /**
     * Removes a value related to the key passed as parameter.
     * @param key the key to remove
     */
    public static void remove(String key) {
        sharedPref.edit().remove(key).commit();
    }

}
