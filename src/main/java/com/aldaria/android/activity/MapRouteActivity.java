/*
 * Shows the current session route on a map in one of two ways, chosen by whether Google Play
 * services reports success. With services available, onCreate adds a SupportMapFragment to the map
 * container and hides the WebView. onStart then configures the map, starts an Rx download of the
 * route path to draw as a polyline, and places markers for origin, stops and destination,
 * collecting their coordinates in latLngs for the previous/next stop menu actions. Without
 * services, onCreate hides the map container, and onPostCreate enables JavaScript in the WebView,
 * prepares cookies and runs ValidateDriverTask, which logs in off the UI thread, stores the
 * session cookie and loads a server map page. The availability check is queried again at each
 * decision point rather than stored.
 */
package com.aldaria.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.Menu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.rx.Rx;
import com.aldaria.android.task.DownloadRoutePath;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

/**
 * This activity is responsible for showing the route map.
 *
 */
@ContentView(R.layout.map_route_layout)
@SuppressLint("SetJavaScriptEnabled")
public class MapRouteActivity extends BaseActivity {

    /**
     * Starts at -1, meaning no stop is selected yet, so the first next step lands on index 0 and
     * the first previous step wraps to the last entry.
     */
    private int latLngsIndex = -1;
    /**
     * Marker coordinates in the order they were added: origin if known, then stops with
     * coordinates, then the destination when shown. Null until setLocationsOnMap runs, and rebuilt
     * on each run.
     */
    private List<LatLng> latLngs;
    private CookieManager cookieManager;
    /**
     * Set only by setMapConfigurations; the marker helpers draw through this field, while
     * setPathOnMap and setLocationsOnMap fetch the map from the fragment themselves.
     */
    private GoogleMap googleMap;

    @Inject  ServerAddressHelper serverHelper;
    @Inject  LoginService loginService;
    @Inject  RouteService routeService;
    @Inject  DownloadRoutePath downloadRoutePath;
    @InjectView(R.id.mapContainer) private FrameLayout mapContainer;
    @InjectView(R.id.mapContent) private WebView webMap;
    private Route actualRoute;
    private Location destinationLocation;
    private Location originLocation;
    private ProgressDialog progressDialog;
    private ValidateDriverTask validateDriverTask;
    private CookieSyncManager cookieSyncManager;
    private SupportMapFragment mapFragment;
    /**
     * Passed to PolylineOptions.width, which is measured in screen pixels.
     */
    private int pathWidth = 5;

    /**
     * Closes the loading dialog opened by ValidateDriverTask once the map page has finished
     * loading.
     */
    private final WebViewClient viewClient = new WebViewClient() {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Cancelling the loading dialog leaves the activity entirely.
     */
    private final DialogInterface.OnCancelListener onCancelProgressDialog = dialog -> finish();

    /**
     * Try again from the error dialog re-runs the whole login and load sequence.
     */
    private final DialogInterface.OnClickListener onClickTryAgain = (dialog, which) -> openMapTask();

    private final DialogInterface.OnClickListener onClickCancel = (dialog, which) -> finish();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // validateMap reads the injected views mapContainer and webMap, so it follows
        // super.onCreate.
        super.onCreate(savedInstanceState);
        validateMap();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // WebView path only; the native map path is handled in onStart.
        if (!isGooglePlayServicesAvailable()) {
            configureWebView();
            // Both cookie objects must exist before openMapTask, because the background task uses
            // them.
            cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            openMapTask();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the path download and marker placement repeat each time the
        // activity returns to the foreground.
        if(isGooglePlayServicesAvailable()) {
            setMapConfigurations();
            setLocationAndPath();
        }
    }

    /**
     * Cancelling with true interrupts a running background thread, and a cancelled AsyncTask does
     * not reach onPostExecute, so only the newest task loads the page or shows an error.
     */
    private void openMapTask() {
        if(validateDriverTask != null){
            validateDriverTask.cancel(true);
        }
        validateDriverTask = new ValidateDriverTask();
        validateDriverTask.execute();
    }

    private void configureWebView() {
        webMap.setWebViewClient(viewClient);
        webMap.setVerticalScrollBarEnabled(false);
        webMap.setHorizontalScrollBarEnabled(false);
        webMap.clearCache(true);
        // Exposes an object named Mobile to page scripts; the class defines no methods for them to
        // call.
        webMap.addJavascriptInterface(new JavaScriptInterface(this), "Mobile");
        final WebSettings webSettings = webMap.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * Builds server address, "/", the MAP_ROUTE path with {RouteId} replaced, "/", then
     * comma-separated label pairs. For route id 42 the tail reads ".../<path with
     * 42>/resPlannedDistance=<label>,resKilometers=<label>,resMeters=<label>,resMiles=<label>,resFeet=<label>".
     * The labels are appended without URL encoding.
     */
    private String getMapUrl() {
        final Session session = Session.getSession();
        final StringBuilder builder = new StringBuilder(serverHelper.getServerAddress());
        builder.append("/");
        builder.append(AldariaServices.MAP_ROUTE.getText().replace("{RouteId}", session.getRoute().getId().toString()));
        builder.append("/");
        builder.append("resPlannedDistance=");
        builder.append(i18N.get("Aldaria.MobileMap.plannedDistance"));
        builder.append(",");
        builder.append("resKilometers=");
        builder.append(i18N.get("Aldaria.MobileMap.UnitMetrics.kilometers"));
        builder.append(",");
        builder.append("resMeters=");
        builder.append(i18N.get("Aldaria.MobileMap.UnitMetrics.meters"));
        builder.append(",");
        builder.append("resMiles=");
        builder.append(i18N.get("Aldaria.MobileMap.UnitMetrics.miles"));
        builder.append(",");
        builder.append("resFeet=");
        builder.append(i18N.get("Aldaria.MobileMap.UnitMetrics.feet"));
        return builder.toString();
    }

    @Override
    protected boolean onPrepareToBuildMenu(final Menu menu) {
        return buildMenu(menu, UIKey.MAP_ROUTE, null);
    }

    @Override
    protected List<UIAction> getUiActionExclusionList() {
        // In route preview mode the exclusion list is replaced by just the hours-of-service action
        // rather than added to the base list.
        final Configuration configuration = Session.getSession().getConfiguration();
        return configuration.isRoutePreview() ? Collections.singletonList(UIAction.HOURS_OF_SERVICE) :
                                                super.getUiActionExclusionList();
    }

    @Override
    protected void onMenuOptionSelected(final UIAction action) {
        switch (action) {
                case PREVIEW_STOP:
                    if(isGooglePlayServicesAvailable()){
                        if (latLngs != null && !latLngs.isEmpty()) {
                            final int previousIndex = previousIndex();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(previousIndex), 16.0f));
                        }
                    }else{
                        previewStop();
                    }
                    break;
                case NEXT_STOP:
                    if(isGooglePlayServicesAvailable()){
                        if (latLngs != null && !latLngs.isEmpty()) {
                            final int nextIndex = nextIndex();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(nextIndex), 16.0f));
                        }
                    }else{
                        nextStop();
                    }
                    break;
                default:
                    super.onMenuOptionSelected(action);
                    break;
        }
    }

    /**
     * Steps back with wraparound. With three entries, index -1 becomes -2 and wraps to 2, and
     * index 0 becomes -1 and also wraps to 2. The caller must ensure latLngs is non-null and
     * non-empty.
     */
    private int previousIndex() {
            latLngsIndex--;
            if (latLngsIndex <= -1) {
                latLngsIndex = latLngs.size() - 1;
            }
            return latLngsIndex;
    }

    /**
     * Steps forward with wraparound. With three entries, index 2 becomes 3 and wraps to 0. The
     * same non-empty precondition applies.
     */
    private int nextIndex() {
            latLngsIndex++;
            if (latLngsIndex >= latLngs.size()) {
                latLngsIndex = 0;
            }
            return latLngsIndex;
    }

    private void nextStop() {
        // goToNext and goToPreview must be defined by the page loaded from getMapUrl.
        webMap.loadUrl("javascript:goToNext()");
    }

    private void previewStop() {
        webMap.loadUrl("javascript:goToPreview()");
    }

    /**
     * Logs in on a background thread and, on success, loads the map page whose request carries the
     * fresh session cookie.
     */
    private class ValidateDriverTask extends AsyncTask<Void, Void, Void> {
        /**
         * Captured in the background and reported later on the UI thread, because dialogs cannot
         * be shown from doInBackground.
         */
        private MonetException exception = null;

        @Override
        protected void onPreExecute() {
            // Stored in the shared field so that viewClient or onPostExecute can dismiss it.
            progressDialog = dialogUtil.getProgressDialogBuilder().show(MapRouteActivity.this,
                                                            i18N.get("aldaRia.label"),
                                                            i18N.get("map.loading.map"),
                                                            true, true,
                                                            onCancelProgressDialog);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                removeSessionCookies();
                loginService.login();
                cookieManager.setCookie(serverHelper.getServerAddress(), loginService.getJSessionID());
                syncronizeCookies();
            } catch (MonetException me) {
                exception = me;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            if (exception != null) {
                progressDialog.dismiss();
                dialogUtil.getErrorDialogBuilder().show(MapRouteActivity.this, null, null,
                                                            null, exception,
                                                            onClickTryAgain,
                                                            onClickCancel);
            } else {
                webMap.loadUrl(getMapUrl());
            }
        }

        /**
         * The 50 ms sleep runs on the background thread, so it does not block the UI. An interrupt
         * from cancel(true) ends the sleep and is only logged.
         */
        private void syncronizeCookies() {
            try {
                cookieSyncManager.sync();
                Thread.sleep(50);
            } catch (final InterruptedException ie) {
                logger.e("Error to sync session cookies", ie);
            }
        }

        private void removeSessionCookies() {
            try {
                cookieManager.removeSessionCookie();
                Thread.sleep(50);
            } catch (final InterruptedException ie) {
                logger.e("Error to remove session cookies", ie);
            }
        }
    }

    /**
     * Registered under the name Mobile; the constructor ignores its context and the class exposes
     * nothing.
     */
    public class JavaScriptInterface {
        public JavaScriptInterface(final Context context) {
            // nothing to do
        }
    }

    @Override
    protected void onDestroy() {
        if(validateDriverTask != null){
            validateDriverTask.cancel(true);
        }
         super.onDestroy();
    }

    /**
     * mapFragment is assigned even when the container view is missing, but it is attached only if
     * the container exists.
     */
    private void setupMapFragment() {
        mapFragment = new SupportMapFragment();
        final View mapContainer = findViewById(R.id.mapContainer);
        if(mapContainer != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mapContainer, mapFragment).commit();
        }
    }

    /**
     * Exactly one of the two views stays visible, matching the path the later lifecycle methods
     * take.
     */
    private void validateMap() {
        if (isGooglePlayServicesAvailable()){
            setupMapFragment();
            webMap.setVisibility(View.GONE);
        } else{
            mapContainer.setVisibility(View.GONE);
        }
    }

    /**
     * getMap can return null before the map is ready, in which case googleMap keeps its previous
     * value.
     */
    private void setMapConfigurations() {
        if (mapFragment != null) {
            googleMap = mapFragment.getMap();
            if(googleMap != null){
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
            }
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        // Only SUCCESS counts as available; every other status code, such as missing or outdated
        // services, selects the WebView path.
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean connected = false;
        if (result == ConnectionResult.SUCCESS) {
            Log.d("Location Updates", "Google Play services is available.");
            connected = true;
        }
        return connected;
    }
    /**
     * The download is bound to the activity, and its subscription is added to
     * compositeSubscription. A download error is only logged, leaving markers without a path.
     * Markers are placed right away rather than after the path arrives.
     */
    private void setLocationAndPath() {
        final Session session = Session.getSession();
        final Observable<List<LatLng>> observable = AndroidObservable.bindActivity(this, downloadRoutePath.downloadRoutePath(session.getRoute().getId())).
                compose(Rx.applySchedulers());
        final Subscription subscription = observable.subscribe(o -> setPathOnMap(o),
                                                                e -> logger.e("driver.wasNotPossibleToDownloadRoutePath", e));
        compositeSubscription.add(subscription);
        setLocationsOnMap();
    }

    final void setPathOnMap(final List<LatLng> routePathLatLngs) {
        // Posted to the UI thread because the subscriber may run elsewhere; the map is fetched
        // fresh and drawing is skipped while it is null.
        runOnUiThread(() -> {
            if (mapFragment != null) {
                final GoogleMap map = mapFragment.getMap();
                if (map != null) {
                    final PolylineOptions rectOptions = new PolylineOptions().addAll(routePathLatLngs);
                    rectOptions.width(pathWidth);
                    map.addPolyline(rectOptions);
                }
            }
        });
    }

    private void setLocationsOnMap() {
        // Rebuilds latLngs in marker order. If the depot lookup fails, an error dialog is shown
        // but marker placement continues with whatever origin and destination values the fields
        // already hold, which is null on the first run.
        runOnUiThread(() -> {
            if (mapFragment != null) {
                final GoogleMap map = mapFragment.getMap();
                if (map != null) {
                    latLngs = new ArrayList<>();
                    actualRoute = routeService.getLoadedRoute();
                    try {
                        destinationLocation = routeService.getDestinationLocation();
                        originLocation = routeService.getOriginLocation();
                    } catch (final MonetException e) {
                        dialogUtil.getErrorDialogBuilder().show(this, i18N.get("aldaRia.label"),
                                i18N.get("route.details.map"), null, null);
                    }

                    if (originLocation != null) {
                        addDepotMarkerOnMap(originLocation, actualRoute, "route_origin");
                    }

                    final List<Stop> stops = stopService.getAllStops();

                    for (final Stop stop : stops) {
                        final Location location = stop.getLocation(i18N);
                        // A stop with its own non-default, located Location gets a green marker.
                        // Otherwise its raw coordinates give an azure marker, and a stop with
                        // neither is skipped and left out of navigation.
                        if (!stop.isDefaultLocation(location) && location.hasCoordinates()) {
                            addStopMarkerOnMap(stop, location);
                        } else if (stop.hasCoordinates()) {
                            addStopWithoutLocationMarkerOnMap(location, stop.getLatitude(), stop.getLongitude());
                        }
                    }

                    // Skips the destination marker when the last stop already is the destination,
                    // avoiding a duplicate entry in latLngs.
                    if (!actualRoute.getLastStopIsDestination() && destinationLocation != null) {
                        addDepotMarkerOnMap(destinationLocation, actualRoute, "route_destination");
                    }
                }
            }
        });
    }

    /**
     * Has no snippet, and its title is only the description. The position is still added to
     * latLngs so that navigation visits it.
     */
    private void addStopWithoutLocationMarkerOnMap(final Location location, final Float latitude,
                                                                            final Float longitude) {
        final LatLng latLng = new LatLng(latitude.floatValue(), longitude.floatValue());
        latLngs.add(latLng);
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(location.getDescription());
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        googleMap.addMarker(markerOptions);
    }

    /**
     * routeLocale selects which pair of planned route times appears in the snippet.
     */
    private void addDepotMarkerOnMap(final Location location, final Route actualRoute, final String routeLocale) {
        final LatLng originLatLng = new LatLng(location.getLatitude().floatValue(), location.getLongitude().floatValue());
        latLngs.add(originLatLng);
        final MarkerOptions originMarkerOptions = new MarkerOptions();
        originMarkerOptions.position(originLatLng);
        originMarkerOptions.title(getTitleMarker(location));
        originMarkerOptions.snippet(getRouteSnippetMarker(actualRoute, routeLocale));
        originMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(getDepotIcon()));
        googleMap.addMarker(originMarkerOptions);
    }

    private void addStopMarkerOnMap(final Stop stop, final Location location) {
        final LatLng latLng = new LatLng(location.getLatitude().floatValue(), location.getLongitude().floatValue());
        latLngs.add(latLng);
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(getTitleMarker(location));
        markerOptions.snippet(getStopSnippetMarker(stop));
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        googleMap.addMarker(markerOptions);
    }

    /**
     * "route_origin" shows planned start to planned departure, and "route_destination" shows
     * planned arrival to planned completion, each formatted as "date time - date time". Any other
     * key leaves both dates null before they are formatted.
     */
    private String getRouteSnippetMarker(final Route actualRoute, final String route) {
        Date plannedInitial = null;
        Date plannedFinal = null;
        switch (route) {
            case "route_origin":
                plannedInitial = actualRoute.getPlannedStart();
                plannedFinal = actualRoute.getPlannedDeparture();
                break;
            case "route_destination":
                plannedInitial = actualRoute.getPlannedArrival();
                plannedFinal = actualRoute.getPlannedComplete();
                break;
            default:
                break;
        }
        return new StringBuilder().append(getFormattedDate(plannedInitial, Session.getSession().getI18nLocale().getDateFormat())).append(" ").
                                    append(getFormattedDate(plannedInitial, Session.getSession().getI18nLocale().getTimeFormat())).append(" - ").
                                    append(getFormattedDate(plannedFinal, Session.getSession().getI18nLocale().getDateFormat())).append(" ").
                                    append(getFormattedDate(plannedFinal, Session.getSession().getI18nLocale().getTimeFormat())).toString();

    }

    private String getFormattedDate(final Date planned, final String timeFormat) {
        return dateUtil.getFormattedDate(planned, timeFormat);
    }
    /**
     * Same "date time - date time" layout as the route snippet, covering the stop's planned
     * arrival to planned departure.
     */
    private String getStopSnippetMarker(final Stop stop) {
        final Date plannedArrival = stop.getPlannedArrival();
        final Date plannedDeparture = stop.getPlannedDeparture();
        return new StringBuilder().append(getFormattedDate(plannedArrival, Session.getSession().getI18nLocale().getDateFormat())).append(" ").
                                    append(getFormattedDate(plannedArrival, Session.getSession().getI18nLocale().getTimeFormat())).append(" - ").
                                    append(getFormattedDate(plannedDeparture, Session.getSession().getI18nLocale().getDateFormat())).append(" ").
                                    append(getFormattedDate(plannedDeparture, Session.getSession().getI18nLocale().getTimeFormat())).toString();
    }

    /**
     * Builds titles of the form "key - description".
     */
    private String getTitleMarker(final Location location) {
        return new StringBuilder().append(location.getKey()).append(" - ").append(location.getDescription()).toString();
    }

    /**
     * Decodes the bitmap again on every call, using the map fragment's resources, so mapFragment
     * must be set.
     */
    private Bitmap getDepotIcon() {
        return BitmapFactory.decodeResource(mapFragment.getResources(), R.drawable.ic_passport_pickup);
    }

}
