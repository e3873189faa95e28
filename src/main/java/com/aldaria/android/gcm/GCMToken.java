package com.aldaria.android.gcm;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.preferences.Preferences;

/**
 * Class that has methods to get/add/delete GCM token
 */
@Singleton
public class GCMToken {
    /**
     * A singleton, so every injected user reads and writes the same stored token.
     */
    @Inject
    Preferences preferences;

    @Inject
    public GCMToken() {
    }

    /**
     * Set the GCM token
     */
    public void setToken(String registrationId) {
        // Kept in preferences under the GCM_TOKEN key, so the token persists beyond this object.
        preferences.addString(SharedPreferenceKey.GCM_TOKEN.getValue(), registrationId);
    }

    /**
     * Get the GCM token
     */
    public String getToken() {
        return preferences.getString(SharedPreferenceKey.GCM_TOKEN.getValue());
    }

    /**
     * Delete the GCM token
     */
    public void deleteToken() {
        // Removes the stored entry.
        preferences.remove(SharedPreferenceKey.GCM_TOKEN.getValue());
    }
}
