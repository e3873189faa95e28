/*
 * Lets the user search locations by text and turn a chosen one into a new stop. Queries from the
 * action-bar search view go to search, which starts a ListLocationsTask that refills
 * actualLocations, the list shown by the adapter. Tapping a result stores its position and asks
 * for confirmation, then launches ListStopTypesActivity. Its result is combined with the stored
 * location into a Stop, which is sent through stopService. The stop that comes back is saved
 * locally and the activity finishes with RESULT_OK, or with RESULT_CANCELED after an error dialog.
 */
package com.aldaria.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListStopTypesActivity;
import com.aldaria.android.adapter.LocationAdapter;
import com.aldaria.android.component.GMSearchView;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.rx.SearchObservable;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.service.LocationService;
import com.aldaria.driver.core.service.SaveRouteService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

/**
 * Add new stop
 */
@ContentView(R.layout.search_list)
public class AddNewStopActivity extends BaseActivity {

    @InjectView(R.id.list)
    private ListView list;

    @InjectView(android.R.id.empty)
    private TextView emptyMessage;

    /**
     * The adapter is given actualLocations itself in onCreate, so every change to that list must
     * be followed by notifyDataSetChanged.
     */
    private LocationAdapter adapter;

    @InjectView(R.id.progress_bar)
    private ProgressBar progressBar;

    @Inject
    LocationService locationService;

    @Inject SaveRouteService saveRouteService;

    /**
     * Final because the adapter keeps this reference; results are cleared and refilled in place
     * rather than replaced.
     */
    private final List<Location> actualLocations = new ArrayList<>();

    /**
     * Holds the last query acted on. The comparison ignores case, so "Rua" followed by "rua"
     * starts no new task.
     */
    private String lastSearch = new String();

    /**
     * Only the newest task is kept; a running one is cancelled before it is replaced.
     */
    private ListLocationsTask listLocationsTask;

    /**
     * Position tapped in the list, read later by chooseTypeListener once the user confirms.
     */
    private Integer clickedItem;

    /**
     * Kept across the stop-type activity round trip so onActivityResult can build the stop.
     */
    private Location actualLocation;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new LocationAdapter(this);
        emptyMessage.setText(i18N.get("message.locales.empty"));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        adapter.setList(actualLocations);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiUtil.closeKeyboard(this);
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {

        getSupportActionBar().removeAllTabs();

        GMSearchView searchView = new GMSearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(i18N.get("stop.add.hint"));
        // Returning true reports the close as handled, which overrides the view's default clearing
        // and dismissal.
        searchView.setOnCloseListener(() -> true);
        searchView.setFocusable(true);
        searchView.setIconifiedByDefault(false);
        searchView.requestFocusFromTouch();
        searchView.requestFocus();
        searchView.closeKeyboardOnSearch();

        // Each query the observable emits goes to search; the subscription joins
        // compositeSubscription with the activity's other subscriptions.
        Subscription subscription = new SearchObservable(searchView).subscribe(
                query -> search(query),
                throwable -> {
                    logger.crashlytics(throwable);
                    logger.e("Error setting content of entity adapter",throwable);
                });

        compositeSubscription.add(subscription);

        uiUtil.openKeyboard(this);

        menu.add(i18N.get("contacts.search")).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * Returns true only when a new, non-empty query started a task. A new empty query instead
     * cancels any running task, restores the default empty message and clears the results.
     */
    final boolean search(String search) {
        boolean result = false;
        if (!search.equalsIgnoreCase(lastSearch)) {
            lastSearch = search;
            if (StringUtil.isEmpty(search)) {
                if (isLocationTaskActive()) {
                    listLocationsTask.cancel(true);
                }
                emptyMessage.setText(i18N.get("message.locales.empty"));
                actualLocations.clear();
                adapter.notifyDataSetChanged();
                // Both calls leave the empty message visible, so the user sees the default hint.
                setListVisibility(false);
                setLoading(false);
            } else {
                beginSearch(search);
                result = true;
            }
        }
        return result;
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so results from an older
     * query never reach the list.
     */
    private void beginSearch(String search) {
        if (isLocationTaskActive()) {
            listLocationsTask.cancel(true);
        }
        listLocationsTask = new ListLocationsTask();
        listLocationsTask.execute(search);
    }

    private boolean isLocationTaskActive() {
        // Only RUNNING counts; a PENDING or FINISHED task is simply replaced without a cancel
        // call.
        return listLocationsTask != null && listLocationsTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /** Location item click **/
    private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
        // The position indexes actualLocations because that is the list the adapter displays.
        clickedItem = position;

        dialogBuilder.alert()
                .context(this)
                .message(i18N.get("stop.choose.stopType"))
                .positiveButtonListener(this.chooseTypeListener)
                .emptyNegativeButtonListener()
                .build();
    };

    private void addStop(Stop stop){
        cancelSubscriptions();
        // Cancelling the progress dialog runs cancelAddStop, which drops the request's
        // subscription.
        progressDialog = dialogUtil.getProgressDialogBuilder().show(this, i18N.get("aldaRia.label"), i18N.get("stop.add.stop"), true, true, dialog ->{
            cancelAddStop();
        });
        // Binding to the activity ties delivery to it. A result goes to saveAddedStop. Both error
        // and completion dismiss the progress dialog, and an error also shows an alert.
        Observable<Stop> observable = AndroidObservable.bindActivity(this,
                stopService.addStop(stop));
        Subscription subscription = observable.subscribe(
                s -> saveAddedStop(s),
                throwable -> {
                    dialogUtil.safeDismissDialog(this, progressDialog);
                    dialogBuilder.alert().context(this).throwable(throwable).build();
                },
                () -> {
                    dialogUtil.safeDismissDialog(this, progressDialog);
                });

        compositeSubscription.add(subscription);
    }

    /** Choose Type Dialog Listener **/
    private final DialogInterface.OnClickListener chooseTypeListener = (dialog, which) -> {
        // clickedItem was set by the item listener before this dialog opened, so it is filled
        // here.
        actualLocation = actualLocations.get(clickedItem);

        Intent i = new Intent(AddNewStopActivity.this, ListStopTypesActivity.class);
        // request code for the stop type selection
        startActivityForResult(i, RequestCode.ADD_STOP);
    };

    private void cancelAddStop(){
        cancelSubscriptions();

        setLoading(false);
        setListVisibility(true);
    }

    /** Result of the add stop request **/
    final void saveAddedStop(Stop stop){
        // validation
        try {
            // A null reply is turned into a MonetException, so it shows the same error dialog as a
            // failed local save.
            if (stop == null) {
                throw new MonetException(i18N.get("stop.retrieved.from.server.error"));
            }
            saveRouteService.createOrUpdateStop(stop);
            toastManager.showLong(i18N.get("stop.add.stop.success"));
            uiUtil.closeKeyboard(this);

            setResult(RESULT_OK);
            finish();
        }catch (MonetException e){
            logger.e("Error to persist stop on route", e);
            dialogBuilder.alert().context(this).throwable(e).positiveButton(i18N.get("general.button.ok"), errorToAddStop).build();
        }
    }

    /**
     * This method and setLoading both set emptyMessage, so the later call decides it. For example,
     * setLoading(false) then setListVisibility(true) ends with the list shown and the message
     * hidden.
     */
    public void setListVisibility(boolean visible) {
        if ( visible ) {
            list.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setLoading(boolean visible) {
        if ( visible ) {
            progressBar.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After the save error is acknowledged, the activity closes and tells the caller no stop was
     * added.
     */
    private final DialogInterface.OnClickListener errorToAddStop = (dialog, which) -> {
        setResult(RESULT_CANCELED);
        finish();
    };

    /**
     * Activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // see which request code this response is for
        if (resultCode == RESULT_OK && requestCode == RequestCode.ADD_STOP) {
            // Runs only for an ADD_STOP result with RESULT_OK. The stop type id is read from the
            // returned extras and becomes 0 when the extra is absent.
            Stop requestStop = new Stop();
            requestStop.setLocation(actualLocation);

            StopType stopType = new StopType();
            stopType.setId(data.getIntExtra(BundleHelper.ID.getValue(), 0));

            requestStop.setStopType(stopType);

            addStop(requestStop);
        }
    }

    /**
     * Searches locations off the UI thread. A MonetException is kept in a field because
     * doInBackground must not touch views, and onPostExecute reports it on the UI thread.
     */
    private class ListLocationsTask extends AsyncTask<String, Void, List<Location>> {

        private MonetException exception;

        @Override
        protected void onPreExecute() {
            setListVisibility(false);
            setLoading(true);
        }

        @Override
        protected List<Location> doInBackground(String... search) {
            List<Location> result = null;
            try {
                // Only the first argument is used; beginSearch always passes exactly one query.
                result = locationService.searchLocations(search[0]);
            } catch (MonetException e) {
                logger.e("Could not find actualLocations", e);
                exception = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Location> locations) {
            // On failure the list is shown again with its previous contents, and an error dialog
            // explains the problem.
            if (exception != null) {
                setLoading(false);
                setListVisibility(true);
                dialogUtil.getErrorDialogBuilder().show(AddNewStopActivity.this, i18N.get("aldaRia.label"), null, exception);
            } else {
                if (!isCancelled()) {
                    actualLocations.clear();

                    // For no results, the list is hidden and the empty message switches to the
                    // not-found text.
                    if(CollectionUtil.isEmpty(locations)){
                        setLoading(false);
                        setListVisibility(false);
                        emptyMessage.setText(i18N.get("stop.not.found.locale"));
                    }else{
                        actualLocations.addAll(locations);
                        setLoading(false);
                        setListVisibility(true);
                    }

                    // Large result sets are still listed in full. For example, 150 locations are
                    // all shown, and a toast also warns that there are too many results.
                    if(locations.size() > 100){
                        toastManager.showLong(i18N.get("add.stop.too.much.results"));
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Hides the spinner and shows the list again with whatever actualLocations still
            // holds.
            setLoading(false);
            setListVisibility(true);
            super.onCancelled();
        }
    }
}
