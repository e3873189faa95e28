/*
 * Single location request with a timeout, used to create a tracked route. When a fix arrives,
 * onLocation builds a route with prepareRouteForCreation and stamps the fix's coordinates as its
 * origin. It then stores the route on the activity and starts a survey download whose completion
 * Runnable executes CREATE_ROUTE. If the timeout fires first, onTimeout cancels the request, logs
 * the timeout, and switches to the activity's last-known-location path.
 */
package com.aldaria.android.activity;

import android.location.Location;

import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.listener.SingleLocationTimeoutListener;

class LoadingActivity$4 extends SingleLocationTimeoutListener {
    final LoadingActivity this$0;

    LoadingActivity$4(LoadingActivity this$0, NativeLocationHelper nativeLocationHelper, int timeout) {
        super(nativeLocationHelper, timeout);
        this.this$0 = this$0;
    }

    public void onTimeout() {
        cancel();
        this.this$0.logger.e("GM_GPS", "Timeout on Create smart track route event While trying to get gps");
        this.this$0.attemptCreateSmartTrackRouteWithLastKnowLocation();
    }

    public void onLocation(Location location) {
        this.this$0.logger.i("GM_GPS", "Got location, creating smart track route");
        Route smartTrackRoute = this.this$0.prepareRouteForCreation();
        // Latitude and longitude arrive as double and are narrowed to float, which keeps about
        // seven significant digits.
        smartTrackRoute.setOrigLatitude((float) location.getLatitude());
        smartTrackRoute.setOrigLongitude((float) location.getLongitude());
        // The route is stored before downloadRouteSurvey is called, so it is already set when the
        // completion Runnable runs executeAction.
        this.this$0.smartTrackRouteToCreate = smartTrackRoute;
        this.this$0.downloadRouteSurvey(LoadingActivity$4$$Lambda$1.lambdaFactory$(this));
    }

    /**
     * The Runnable from LoadingActivity$4$$Lambda$1 calls this method once the survey download it
     * was handed to has finished.
     */
    static void _lambda$onLocation$290(LoadingActivity$4 listener) {
        listener.this$0.executeAction(Action.CREATE_ROUTE);
    }
}
