/*
 * Writes push-message bundles under the GM_GCM tag and chat payloads under the GM_CHAT tag through
 * the injected Logger. Chat entries log at info level, or at debug level with the throwable when
 * an error is passed.
 */
package com.aldaria.android.util;

import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.logger.Logger;

@Singleton
public class LoggerUtil {

    @Inject
    Logger logger;

    @Inject
    public LoggerUtil() {
    }

    /**
     * The sender is logged first, then one entry listing every bundle key and value and the bundle
     * size. For example, a bundle holding a=1 yields "Key: a", "Value: 1", "Size: 1". A null
     * bundle gets an invalid-message line instead.
     */
    public void logGCM(String from, Bundle data) {
        logger.i("GM_GCM", "Message Received from: " + from);
        if (data == null) {
            logger.i("GM_GCM", "Message Received is invalid: \"null\"");
            return;
        }

        StringBuilder sb = new StringBuilder("Message Received:\n");
        Object o;
        String value;
        for (String key : data.keySet()) {
            o = data.get(key);
            // Null values print as the text "null" rather than throwing.
            value = o == null ? "null" : o.toString();
            sb.append("Key: ").append(key).append("\n").append("Value: ").append(value).append("\n");
        }
        sb.append("Size: ").append(String.valueOf(data.size())).append("\n");
        logger.i("GM_GCM", sb.toString());
    }

    public void logChat(String message, String json) {
        logger.i("GM_CHAT", message + "\nJson: " + json + "\n");
    }

    public void logChat(String message, String json, Throwable error) {
        logger.d("GM_CHAT", message + "\nJson: " + json + "\n", error);
    }

}
