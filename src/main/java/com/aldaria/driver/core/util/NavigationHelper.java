/*
 * Opens turn-by-turn navigation to a stop's coordinates. It prefers Waze, falls back to Google
 * navigation, and does nothing when neither can handle the intent. Availability is probed with
 * fixed default-location URIs before the real URI is built and checked again before launch. Both
 * launches use RequestCode.STOP_MAP, so results return to the calling activity.
 */
package com.aldaria.driver.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aldaria.driver.core.constant.RequestCode;

import java.net.URISyntaxException;

public final class NavigationHelper {

    private static final String WAZE_NAVIGATION_INTENT = "waze://?ll=";
    /**
     * Probe-only URI at 0,0, used to ask whether any app handles the Waze scheme.
     */
    private static final String WAZE_NAVIGATION_INTENT_DEFAULT_LOCATION = WAZE_NAVIGATION_INTENT +  "0,0&z=10";
    public static final String GOOGLE_NAVIGATION_INTENT = "google.navigation";
    /**
     * Probe-only URI at 0,0 for the Google navigation scheme.
     */
    private static final String GOOGLE_NAVIGATION_INTENT_DEFAULT_LOCATION = GOOGLE_NAVIGATION_INTENT + ":q=0,0";

    private NavigationHelper (){
    }

    /**
     * Waze is tried first; Google is used only when Waze is unavailable.
     */
    public static void openNavigationFromStopMap(Activity activity, Float latitude, Float longitude) {
        if(wazeNavigationIntentIsAvailable(activity)){
            openWazeNavigationFromStopMap(activity, latitude, longitude);
        } else if (googleNavigationIntentIsAvailable(activity)){
            openGoogleNavigationFromStopMap(activity, latitude, longitude);
        }
    }
    private static void openWazeNavigationFromStopMap(Activity activity, Float latitude, Float longitude) {
        StringBuilder params = new StringBuilder(WAZE_NAVIGATION_INTENT);
        if (latitude != null && longitude != null) {
            params.append(latitude);
            params.append(",");
            params.append(longitude);
            params.append("&z=10");
            params.append("&navigate=yes");
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(params.toString()));
        // Checked again with the real URI, since it can differ from the probe.
        if (IntentUtil.isIntentAvailable(activity, i)) {
            activity.startActivityForResult(i, RequestCode.STOP_MAP);
        }
    }

    private static void openGoogleNavigationFromStopMap(Activity activity, Float latitude, Float longitude) {
        StringBuilder params = new StringBuilder();
        // With a null coordinate the URI is bare "google.navigation".
        if (latitude != null && longitude != null) {
            params.append(":q=");
            params.append(latitude);
            params.append(",");
            params.append(longitude);
        }
        // For example, latitude 1.5 and longitude 2.5 give "google.navigation:q=1.5,2.5".
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_NAVIGATION_INTENT + params.toString()));
        if (IntentUtil.isIntentAvailable(activity, i)) {
            activity.startActivityForResult(i, RequestCode.STOP_MAP);
        }
    }

    private static boolean googleNavigationIntentIsAvailable(Context context) {
        boolean wazeIntentIsServiceAvailable = false;
        if(context != null){
            try {
                // A URISyntaxException leaves the result false.
                Intent intent = Intent.parseUri(GOOGLE_NAVIGATION_INTENT_DEFAULT_LOCATION, 0);
                wazeIntentIsServiceAvailable = IntentUtil.isIntentAvailable(context, intent);
            } catch (URISyntaxException e) {
            }
        }
        return wazeIntentIsServiceAvailable;
    }

    private static boolean wazeNavigationIntentIsAvailable(Context context) {
        boolean wazeIntentIsServiceAvailable = false;
        if(context != null){
            try {
                Intent intent = Intent.parseUri(WAZE_NAVIGATION_INTENT_DEFAULT_LOCATION, 0);
                wazeIntentIsServiceAvailable = IntentUtil.isIntentAvailable(context, intent);
            } catch (URISyntaxException e) {
            }
        }
        return wazeIntentIsServiceAvailable;
    }
}
