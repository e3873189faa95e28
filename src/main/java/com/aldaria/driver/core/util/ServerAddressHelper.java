/*
 * Keeps the permanent server address under the preference key "targetUrl" and a temporary one
 * under "tempTargetUrl". The temporary address is cleared by writing null, and
 * existsServerConfigured only checks whether the stored "targetUrl" is non-null.
 */
package com.aldaria.driver.core.util;

import com.google.inject.Inject;
import com.aldaria.driver.core.preferences.Preferences;

public class ServerAddressHelper {

    @Inject
    Preferences preferences;

    public String getServerAddress() {
        return preferences.getString("targetUrl");
    }

    public void saveServerAddress(String serverAddress) {
        preferences.addString("targetUrl", serverAddress);
    }

    public void saveTemporaryServerAddress(String temporaryServerAddress) {
        preferences.addString("tempTargetUrl", temporaryServerAddress);
    }

    public boolean existsServerConfigured() {
        return preferences.getString("targetUrl") != null;
    }

    public void removeTemporaryServerAddress() {
        preferences.addString("tempTargetUrl", null);
    }
}
