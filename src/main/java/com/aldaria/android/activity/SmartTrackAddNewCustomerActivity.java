/*
 * Finds customer locations near the device's GPS position, or matching typed search text, and
 * shows them both as a list and as map markers. It can also turn a newly added stop into an
 * arrival at that stop. Each start asks for a single GPS fix. That fix, or a search string,
 * becomes a LocationNear that retrieveLocationsNear hands to RetrieveNearLocationsTask; the task's
 * result listener then fills the adapter and the map, or shows a tap-to-retry message. When the
 * stop-adding screen returns ADD_STOP with RESULT_OK, a Stop is built and sent to stopService, and
 * the saved stop is kept in arrivingStop. The arrival and survey overrides at the end read
 * arrivingStop, so they depend on a stop having been added first.
 */
package com.aldaria.android.activity;

import com.aldaria.android.R;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.CustomerLocationAdapter;
import com.aldaria.android.component.GMSearchView;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.rx.SearchObservable;
import com.aldaria.android.task.RetrieveNearLocationsTask;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.LocalPosition;
import com.aldaria.driver.core.domain.LocationDistance;
import com.aldaria.driver.core.domain.LocationNear;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.listener.SingleLocationTimeoutListener;
import com.aldaria.driver.core.service.LocationService;
import com.aldaria.driver.core.service.SaveRouteService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

@ContentView(R.layout.activity_new_customer_smart_track)
public class SmartTrackAddNewCustomerActivity extends BaseActivity {

    @Inject
    NativeLocationHelper locationHelper;
    @Inject
    SaveRouteService saveRouteService;
    @Inject
    RetrieveNearLocationsTask retrieveNearLocationsTask;

    @InjectView(R.id.progress_bar)
    private ProgressBar progressBar;
    @InjectView(R.id.progress_container)
    private LinearLayout progressContainer;

    @InjectView(R.id.empty_message)
    private TextView emptyMessage;

    @InjectView(R.id.list_view)
    private ListView customerList;

    @InjectView(R.id.map_container)
    private FrameLayout mapContainer;

    /**
     * Replaced on every successful GPS request. It is still null if GPS was off on the first
     * start, because createListener only runs when GPS is enabled.
     */
    private SingleLocationTimeoutListener listener;

    /**
     * Assigned only in setMapConfigurations and used only by clearMarkers; the marker and camera
     * helpers fetch the map from mapFragment again.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    private CustomerLocationAdapter adapter;
    private GMSearchView locationSearchView;

    private ProgressDialog progressDialog;
    /**
     * Set together in goToStopDetail and read later by arriveStop and the survey overrides.
     */
    private Stop arrivingStop;
    private Date arrivingStopTime;

    /**
     * Attached to the error text, so tapping the message starts a fresh GPS lookup.
     */
    private final View.OnClickListener onClickGetNearLocations = v -> getCurrentLocation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map fragment is created here, or the map container is hidden, before onStart tries
        // to configure the map.
        validateMap();
        setupList();
        setupSearchView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start requests a new fix, and onStop removes the listener, so coming back to the
        // screen reloads nearby locations.
        getCurrentLocation();
        setMapConfigurations();
    }

    private void setupList() {
        adapter = new CustomerLocationAdapter(this);
        inject(adapter);
        customerList.setAdapter(adapter);
    }

    private void setupSearchView() {
        locationSearchView = (GMSearchView) findViewById(R.id.search_view);
        locationSearchView.closeKeyboardOnSearch();
        // Tapping the collapsed search view expands it for typing.
        locationSearchView.setOnClickListener(view -> locationSearchView.setIconified(false));
        // Closing the search goes back to the GPS-based list. Returning true marks the close as
        // handled, overriding the view's default close behaviour.
        locationSearchView.setOnCloseListener(() -> {
            getCurrentLocation();
            return true;
        });

        // Each text the SearchObservable emits shows the loading state and queries by description
        // only. Errors are logged, and the list state is left unchanged.
        Subscription subscription = new SearchObservable(locationSearchView)
                .subscribe(text -> {
                    setListLoading();
                    retrieveLocationsNear(createSearchLocationNear(text));
                }
                        , error -> {
                    logger.crashlytics(error);
                    logger.e("Error setting content of entity adapter", error);
                });
        compositeSubscription.add(subscription);
    }

    /**
     * A search query carries only a description and no position, while a GPS query carries only a
     * position.
     */
    private LocationNear createSearchLocationNear(String search) {
        LocationNear locationNear = new LocationNear();
        locationNear.setDescription(search);
        return locationNear;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Registers onLocationsRetrieved, so every task started by retrieveLocationsNear reports
        // back here.
        retrieveNearLocationsTask.setResultListener(onLocationsRetrieved);
    }

    private TaskResultListener<List<LocationDistance>> onLocationsRetrieved = new TaskResultListener<List<LocationDistance>>() {
        @Override
        public void onSuccess(List<LocationDistance> result) {
            // An empty result is handled like a failure, showing the retry text. Markers were
            // already cleared when the request started, so the map stays empty.
            if (result.isEmpty()) {
                handleNoLocationsFound();
            } else {
                setLocationsOnMap(result);
                adapter.setContent(result);
                adapter.notifyDataSetChanged();
                setListVisible();
            }
        }

        @Override
        public void onError(MonetException e) {
            logger.e("", e);
            handleNoLocationsFound();
        }

        // Does nothing, so an interrupted task leaves the view as it was until the request that
        // replaced it reports.
        @Override
        public void onInterrupt() {
        }

    };


    @Override
    protected void onStop() {
        super.onStop();
        // Removes the GPS listener so that no fix arrives and starts a query while the screen is
        // hidden.
        stopLocationUpdates();
    }

    private void setMapConfigurations() {
        if(mapFragment != null) {
            // getMap can return null while the map is not ready. In that case the my-location
            // layer is not enabled and googleMap stays null.
            googleMap = mapFragment.getMap();

            if (googleMap != null)
                googleMap.setMyLocationEnabled(true);
        }
    }

    private void setupMapFragment() {
        mapFragment = new SupportMapFragment();
        // The fragment is committed only when the layout contains the container; otherwise
        // mapFragment exists but is never attached.
        View supportMap = findViewById(R.id.map_container);
        if (supportMap != null)
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
    }

    private void validateMap() {
        // Without Play services, mapFragment stays null, so every map helper that checks it does
        // nothing.
        if (isGooglePlayServicesAvailable())
            setupMapFragment();
        else
            mapContainer.setVisibility(View.GONE);
    }

    private boolean isGooglePlayServicesAvailable() {
        // Any code other than SUCCESS, including recoverable ones, counts as unavailable, and the
        // user is not prompted.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (ConnectionResult.SUCCESS == errorCode) {
            Log.d("Location Updates", "Google Play services is available.");
            return true;
        }

        return false;
    }

    public void getCurrentLocation() {
        // The loading state is shown first, so the no-GPS message from handleNoGPS replaces it.
        setListLoading();

        if (!locationHelper.isGPSProviderEnabled()) {
            handleNoGPS();
        } else {
            LocationParameters.Builder builder = new LocationParameters.Builder();
            // Only the GPS provider is requested; a fix from any other provider is not asked for.
            builder.setLocationProviders(LocationProviders.GPS);
            createListener();
            locationHelper.requestTimeoutLocationUpdates(builder.build(), listener);
        }
    }

    public void createListener() {
        // A timeout gives the same no-GPS message as GPS being switched off.
        listener = new SingleLocationTimeoutListener(locationHelper, 10000) {
            @Override
            public void onTimeout() {
                handleNoGPS();
            }

            @Override
            public void onLocation(Location location) {
                // The camera moves to the fix while the nearby lookup for the same coordinates
                // runs.
                focusMapOnLocation(location);
                LocationNear locationNear = new LocationNear();
                retrieveLocationsNear(getLocationNearCoordinate(location, locationNear));
            }
        };
    }

    private void retrieveLocationsNear(LocationNear locationNear) {
        // The earlier task is cancelled first so its results cannot overwrite newer ones. Location
        // updates are stopped last, so one fix produces one query, and a search also drops any
        // pending GPS request, so a late fix cannot replace the search results.
        cancelPreviousTask();
        clearMarkers();
        retrieveNearLocationsTask.setLocationNear(locationNear);
        retrieveNearLocationsTask.execute();
        stopLocationUpdates();
    }

    private void clearMarkers() {
        runOnUiThread(() -> {
            if (googleMap != null)
                googleMap.clear();
        });
    }

    private void cancelPreviousTask() {
        try {
            // Any exception from cancel is logged and swallowed, so the new request still runs.
            retrieveNearLocationsTask.cancel(true);
        } catch (Exception e) {
            Ln.e(e);
        }
    }

    private void stopLocationUpdates() {
        locationHelper.removeLocationUpdates(listener);
    }

    private LocationNear getLocationNearCoordinate(Location location, LocationNear locationNear) {
        LocalPosition localPosition = new LocalPosition();
        localPosition.setLatitude(location.getLatitude());
        localPosition.setLongitude(location.getLongitude());
        locationNear.setPosition(localPosition);
        return locationNear;
    }

    private void setLocationsOnMap(List<LocationDistance> locationsNear) {
        runOnUiThread(() -> {
            if (mapFragment != null) {
                GoogleMap googleMap = mapFragment.getMap();

                if (googleMap != null) {
                    googleMap.clear();
                    for (LocationDistance locationDistance : locationsNear) {
                        // The coordinates go through floatValue, so they are rounded to float
                        // precision before the LatLng is built. The title is the location key and
                        // the snippet is its description.
                        LatLng latLng = new LatLng(locationDistance.getLocation().getLatitude().floatValue(), locationDistance.getLocation().getLongitude().floatValue());
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.snippet(locationDistance.getLocation().getDescription());
                        markerOptions.title(locationDistance.getLocation().getKey());
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                        googleMap.addMarker(markerOptions);
                    }
                }
            }
        });
    }

    private void handleNoLocationsFound() {
        // The message is built from the no-location text, a line break from StringUtil, and the
        // tap-to-retry text.
        setErrorMessage(i18N.get("smart.track.no.location") + StringUtil.getLineSkip() + getTapToTryAgainResource());

        emptyMessage.setOnClickListener(onClickGetNearLocations);
    }

    private void handleNoGPS() {
        runOnUiThread(() -> {
            setErrorMessage(i18N.get("smart.track.no.gps") + StringUtil.getLineSkip() + getTapToTryAgainResource());
            emptyMessage.setOnClickListener(onClickGetNearLocations);
        });
    }

    private void setListLoading() {
        customerList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        emptyMessage.setVisibility(View.GONE);
    }

    /**
     * Each of these view-state helpers sets all four views, so only one of the list, the progress
     * indicator or the message is visible at a time.
     */
    private void setErrorMessage(final String errorMessage) {
        runOnUiThread(() -> {
            customerList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(errorMessage);
        });
    }

    private void setListVisible() {
        runOnUiThread(() -> {
            customerList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
        });
    }

    private String getTapToTryAgainResource() {
        return i18N.get("click.try.again");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled result, is ignored. The location is read from the
        // static LocationService.tempLocation, not from the result intent.
        if (requestCode == RequestCode.ADD_STOP && resultCode == RESULT_OK) {
            Stop requestStop = new Stop();

            requestStop.setLocation(LocationService.tempLocation);

            StopType stopType = new StopType();
            // The stop type id comes from the ID extra and is 0 when that extra is missing.
            stopType.setId(data.getIntExtra(BundleHelper.ID.getValue(), 0));

            // A random UUID gives the new stop a key before the server has assigned anything.
            requestStop.setKey(UUID.randomUUID().toString());
            requestStop.setStopType(stopType);

            addStop(requestStop);
        }
    }

    private void addStop(Stop stop) {
        // Earlier subscriptions are cancelled first. Cancelling the progress dialog cancels them
        // again, which abandons the add request.
        cancelSubscriptions();
        progressDialog = dialogUtil.getProgressDialogBuilder().show(this, i18N.get("aldaRia.label"), i18N.get("stop.add.stop"),
                true, true, (DialogInterface dialog) -> cancelSubscriptions());


        // bindActivity ties the add request to this activity's lifecycle.
        Observable<Stop> observable = AndroidObservable.bindActivity(this, stopService.addStop(stop));
        Subscription subscription = observable.subscribe(s -> stopAdded(s),
                                        error -> {
                                            logger.e("Error to add stop", error);
                                            dialogUtil.safeDismissDialog(this, progressDialog);
                                            // Any error that is not a MonetException is replaced
                                            // by the generic server-error message before the
                                            // dialog shows it.
                                            dialogErrorToAddStop(error instanceof MonetException ? (MonetException) error
                                                    : new MonetException(i18N.get("stop.retrieved.from.server.error")));
                                        },
                                        () -> dialogUtil.safeDismissDialog(this, progressDialog));

        compositeSubscription.add(subscription);
    }

    private void dialogErrorToAddStop(MonetException e) {
        dialogUtil.getErrorDialogBuilder().show(this, i18N.get("aldaRia.label"), null, e);
    }

    final void stopAdded(Stop result) {
        try {
            // A null result becomes a MonetException, so it reaches the same error dialog as a
            // failed local save.
            if (result == null)
                throw new MonetException(i18N.get("stop.retrieved.from.server.error"));

            // The stop is saved locally before the toast and the navigation. If the save throws
            // MonetException, neither of those happens.
            saveRouteService.createOrUpdateStop(result);

            toastManager.showLong(i18N.get("stop.add.stop.success"));

            goToStopDetail(result);
        } catch (MonetException e) {
            logger.e("Error to persist stop on route", e);
            dialogErrorToAddStop(e);
        }
    }

    private void goToStopDetail(Stop result) {
        arrivingStop = result;
        // Both fields are set before executeAction, so the overrides below that read arrivingStop
        // see the new stop and its arrival time.
        arrivingStopTime = DateUtil.getActualDate();
        executeAction(Action.ARRIVE_STOP);
    }

    private void focusMapOnLocation(final Location location) {
        runOnUiThread(() -> {
            if (mapFragment != null) {
                GoogleMap googleMap = mapFragment.getMap();

                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
                }
            }
        });
    }

    public void arriveStop(Stop arrivingStop) {
        Intent intent = new Intent(this, StopDetailActivity.class);

        // The detail screen gets the stop key, the arrive flag and the arrival time.
        // FLAG_ACTIVITY_CLEAR_TOP is added to the intent.
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), arrivingStop.getKey());
        intent.putExtra(BundleHelper.ARRIVE_STOP.getValue(), true);
        intent.putExtra(BundleHelper.ARRIVE_DATE.getValue(), arrivingStopTime);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void arriveStopAction() {
        arriveStop(arrivingStop);
    }

    /**
     * arrivingStop is null until goToStopDetail runs, so this returns null before then, and the
     * two id getters below throw NullPointerException.
     */
    @Override
    protected Object getSurveyObjectToMatch() {
        return arrivingStop;
    }

    @Override
    protected Integer getSurveyObjectIdToHistory() {
        return arrivingStop.getId();
    }

    @Override
    protected Integer getStopIdOfSurvey() {
        return arrivingStop.getId();
    }

}
