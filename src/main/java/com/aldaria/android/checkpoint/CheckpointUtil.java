/*
 * Static checks on the current session's configuration: whether checkpoint visibility is visible,
 * partial or blind, and whether the detail level is order or line item. Each call reads
 * Session.getSession() afresh, so the results follow any change to the session configuration. The
 * private constructor keeps the class from being instantiated.
 */
package com.aldaria.android.checkpoint;

import com.aldaria.driver.core.domain.CheckpointVisibility;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.Session;

public class CheckpointUtil {
    private CheckpointUtil() {
    }

    public static boolean isCheckpointVisible() {
        return getSessionConfiguration().getCheckpointVisibility() == CheckpointVisibility.VISIBLE;
    }

    public static boolean isCheckpointPartial() {
        return getSessionConfiguration().getCheckpointVisibility() == CheckpointVisibility.PARTIAL;
    }

    public static boolean isCheckpointBlind() {
        return getSessionConfiguration().getCheckpointVisibility() == CheckpointVisibility.BLIND;
    }

    public static boolean isOrderLevelDetail() {
        return getSessionConfiguration().getDetailLevel() == DetailLevel.ORDER;
    }

    public static boolean isLineItemDetailLevel() {
        return getSessionConfiguration().getDetailLevel() == DetailLevel.LINEITEM;
    }

    /**
     * Every check goes through here, so all of them read the same session configuration.
     */
    private static Configuration getSessionConfiguration() {
        return Session.getSession().getConfiguration();
    }
}
