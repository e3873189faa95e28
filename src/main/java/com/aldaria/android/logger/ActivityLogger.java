/*
 * Turns activity lifecycle events into Crashlytics breadcrumbs. Each public method passes a fixed
 * event label and the activity name to log, which sends them under the GM_ACTIVITY tag and then
 * refreshes the Crashlytics user identifier.
 */
package com.aldaria.android.logger;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.logger.Logger;

@Singleton
public class ActivityLogger {

    @Inject
    Logger logger;

    @Inject
    public ActivityLogger() {
        
    }

    public void created(String localClassName) {
        log("Created", localClassName);
    }
    
    public void started(String localClassName) {
        log("Started", localClassName);
    }
    
    public void resumed(String localClassName) {
        log("Resumed", localClassName);
    }
    
    public void postResumed(String localClassName) {
        log("Post Resumed", localClassName);
    }
    
    public void paused(String localClassName) {
        log("Paused", localClassName);
    }
    
    public void stopped(String localClassName) {
        log("Stopped", localClassName);
    }
    
    public void destroyed(String localClassName) {
        log("Destroyed", localClassName);
    }
    
    public void restarted(String localClassName) {
        log("Restarted", localClassName);
    }
    
    private void log(String event, String localClassName) {
        // For example, paused("MainActivity") produces the text Paused "MainActivity".
        String logMessage = event + " \"" + localClassName + "\"";
        logger.crashlytics("GM_ACTIVITY", logMessage);   
        // Runs on every event, so each breadcrumb is followed by setting the user identifier from
        // the device.
        logger.updateCrashlyticsUserInfo();
    }
}
