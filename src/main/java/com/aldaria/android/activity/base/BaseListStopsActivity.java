/*
 * Shows a route's stops in a list. Once the route is started and has departed origin, the driver
 * can check one or more stops and act on them from the menu: arrive, cancel, clone, navigate, take
 * a photo, or switch between pending and all stops. The private stops list is rebuilt from the
 * subclass's getAllStops or getPendingStops, depending on isShowingAllStops, and then handed to
 * the adapter. checkedStops holds the selected stop keys and drives getUIState, which decides the
 * menu built in onPrepareToBuildMenu. Child screens such as stop detail, the cancel code picker
 * and the delay reason list report back through onActivityResult, which mostly clears the
 * selection and reloads the list.
 */
package com.aldaria.android.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.AlbumActivity;
import com.aldaria.android.activity.StopDetailActivity;
import com.aldaria.android.activity.list.ListDelayReasonActivity;
import com.aldaria.android.activity.list.ListOptionsActivity;
import com.aldaria.android.adapter.DefaultStopAdapter;
import com.aldaria.android.adapter.StopAdapter;
import com.aldaria.android.component.GMListView;
import com.aldaria.android.component.GMSearchView;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.rx.SearchObservable;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.service.BulkArriveService;
import com.aldaria.driver.core.service.DelayTypeService;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.service.RouteDelayService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.StopSignatureService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.NavigationHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;

/**
 * Subclasses decide where stops come from, which rows may be selected, and which context and UI
 * key the dialogs and menus use.
 */
@ContentView(2130903112)
public abstract class BaseListStopsActivity extends BaseActivity {

    /**
     * Single rows are redrawn through invalidateItem when a stop is checked or unchecked, so only
     * that row is rebuilt.
     */
    @InjectView(R.id.layout_list_stops_list)
    GMListView stopList;

    /**
     * Stays null until configureAdapter runs in onCreate. Every reload path calls setContent and
     * then refresh on it.
     */
    protected StopAdapter adapter;
    /**
     * Stop list used at this action
     */
    private final List<Stop> stops = new ArrayList<>();
    /**
     * Stops checked
     */
    protected final List<String> checkedStops = new ArrayList<>();
    /**
     * Values
     */
    protected boolean isShowingAllStops;
    /**
     * Filled from the cancel code picker result. While it is non-null, cancelStopAction cancels
     * directly instead of opening the picker, and it is reset to null after each attempt.
     */
    private Integer cancelCodeId;
    /**
     * Set when the driver confirms the arrive dialog, before the lateness check, and later passed
     * to StopDetailActivity by arriveStopAction.
     */
    private Date arriveDate;

    /**
     * Services
     */
    @SuppressWarnings("unused")
    @Inject
    protected StopSignatureService stopSignatureService;
    @Inject
    protected BulkArriveService bulkArriveService;
    @Inject
    RouteService routeService;
    @Inject
    RouteDelayService routeDelayService;
    @Inject
    DelayTypeService delayTypeService;
    @Inject
    GlobalConfigurationService globalConfigurationService;

    /**
     * Recycle the stops listeners
     */
    private final AbsListView.RecyclerListener onListRecycle = new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
            // Registered in setListeners, so row views that scroll off screen are handed back to
            // the adapter for recycling.
            adapter.recycle(view);
        }
    };

    /**
     * Search Listener
     */
    private final MenuItem.OnActionExpandListener searchListener = new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Returning true lets the search action view expand.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Collapsing the search view restores the unfiltered list for the current pending/all
            // mode.
            onExitSearch();
            return true;
        }
    };

    /**
     * Dialog button to arrive stop
     */
    private final DialogInterface.OnClickListener arriveAlertClickListener = (dialog, which) -> {
        // The arrival time is taken at the moment of confirmation, not when the detail screen
        // later opens.
        arriveDate = DateUtil.getActualDate();
        actionArrive();
    };

    private StopAdapter.StopRowEventListener stopRowEventListener = new StopAdapter.StopRowEventListener() {
        @Override
        public void onStopMarked(final String stopKey, final int clickedPosition) {
            // Runs on the UI thread because it changes list rows, the selection used by the menu,
            // and the menu itself.
            runOnUiThread(() -> {
                Configuration configuration = Session.getSession().getConfiguration();
                // Selection is possible only on a started, departed, non-preview route; otherwise
                // the tap does nothing and shows no message.
                if(routeService.isDepartedOrigin() && routeService.isStarted() && !configuration.isRoutePreview()) {
                    if (!isSelectItemValid(stopKey)) {
                        dialogUtil.getAlertDialogBuilder().alertDialogOneButton(
                                i18N.get("aldaRia.label"), getInvalidClickResource(),
                                i18N.get("general.button.ok"), getActivityContext(), null);
                    } else {
                        // Works as a toggle, so each key appears in checkedStops at most once.
                        if (checkedStops.contains(stopKey)) {
                            checkedStops.remove(stopKey);
                        } else {
                            checkedStops.add(stopKey);
                        }
                        stopList.invalidateItem(clickedPosition);
                        // Rebuilding the menu re-runs getUIState. For example, one checked stop
                        // yields that stop's own state, while two checked stops yield
                        // MULTIPLE_STOPS_SELECTED.
                        invalidateOptionsMenu();
                    }
                }
            });
        }

        @Override
        public void onStopDetails(String stopKey) {
            // Opening details is not gated on route state, unlike checking a row.
            openStopDetail(stopKey);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the key column of the route is loaded, so the title reads as the welcome label, a
        // colon, and the route key.
        Route route = routeService.getLoadedRouteColumns("AKEY");
        setTitle(i18N.get("welcome.route.title") + ": " + route.getKey());

        // With no extras, isShowingAllStops stays false and only pending stops are listed.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            isShowingAllStops = extras.getBoolean(BundleHelper.SHOW_ALL_STOPS.getValue(), false);
            boolean departDialog = extras.getBoolean(BundleHelper.DEPARTURE_DIALOG.getValue(), false);
            boolean cancelStopDialog = extras.getBoolean(BundleHelper.CANCEL_STOP_DIALOG.getValue(), false);

            if (departDialog) {
                dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"),
                        i18N.get("stop.sync.departure"),
                        i18N.get("general.button.ok"),
                        this, null);
            }

            // Independent of the departure flag, so both dialogs can appear when both extras are
            // set.
            if (cancelStopDialog) {
                dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"),
                        i18N.get("stop.sync.cancelled"),
                        i18N.get("general.button.ok"),
                        this, null);
            }
        }

        // Must come before setCheckedRows, because adapter is null until configureAdapter assigns
        // it.
        configureAdapter();
        adapter.setCheckedRows(checkedStops);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        stopList.setRecyclerListener(onListRecycle);
    }

    /**
     * Overridable hook; the base version installs the default stop adapter.
     */
    public void configureAdapter() {
        createDefaultStopAdapter();
    }

    public void createDefaultStopAdapter() {
        GlobalConfiguration globalConfiguration = globalConfigurationService.getActualGlobalConfiguration();
        DefaultStopAdapter adapterImpl = new DefaultStopAdapter(this, globalConfiguration);
        // The adapter's injected fields are filled before it is attached to the list.
        inject(adapterImpl);
        adapter = adapterImpl;
        adapter.setEventListener(stopRowEventListener);
        stopList.setAdapter(adapterImpl);
    }

    @Override
    protected void onEtaStopChange() {
        super.onEtaStopChange();
        // An ETA change reloads the stops so the rows show the new times.
        refreshAdapter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When a stop is mid-arrival, the user is sent to its detail screen and the list is not
        // reloaded.
        if (!verifyStopChanges()) {
            updateList();
        }
    }

    /**
     * Returns true only when it opened a detail screen. With several arriving stops, only the
     * first one is opened.
     */
    public boolean verifyStopChanges() {
        boolean result = false;
        List<Stop> arrivingStops = stopService.getArrivingStops();
        if (!CollectionUtil.isEmpty(arrivingStops)) {

            Stop arrivingStop = arrivingStops.get(0);

            Intent intent = new Intent(this, StopDetailActivity.class);
            intent.putExtra(BundleHelper.STOP_KEY.getValue(), arrivingStop.getKey());
            startActivity(intent);
            result = true;
        }
        return result;
    }

    protected void updateList() {
        refreshStops();
        adapter.setContent(stops);
        adapter.refresh();
        invalidateOptionsMenu();

        // An empty list closes the screen, for example in pending mode once no stop is left
        // pending.
        if (adapter.isEmpty()) {
            finish();
        }
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        MenuItem shareItem;

        // A new search view is built on each menu build, and its subscription joins
        // compositeSubscription so it can be released with the others.
        final GMSearchView searchView = new GMSearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(i18N.get("stop.search.hint"));
        searchView.setOnCloseListener(() -> {
            onExitSearch();
            return true;
        });

        // Each emitted query re-filters the list. Errors are only reported and logged, and the
        // list keeps its last content.
        Subscription subscription = new SearchObservable(searchView).subscribe(
                query -> updateAdapterToSearch(query),
                error -> {
                    logger.crashlytics(error);
                    logger.e("Error setting content of entity adapter", error);
                }
        );
        compositeSubscription.add(subscription);

        shareItem = menu.add(i18N.get("stop.search"));
        shareItem.setIcon(2130837776);
        shareItem.setActionView(searchView);
        shareItem.setOnActionExpandListener(searchListener);
        // The view collapses back into its icon, which fires searchListener's collapse handler.
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Which items appear is decided by the subclass's UI key together with the state computed
        // in getUIState.
        return buildMenu(menu, getUiKey(), getUIState());
    }

    /**
     * refreshStops runs first so that an empty query shows the current full list. A non-empty
     * query instead uses the subclass's search variant for the active mode.
     */
    protected void updateAdapterToSearch(String search) {
        refreshStops();
        if (isShowingAllStops) {
            adapter.setContent(StringUtil.isEmpty(search) ? stops : getSearchAllStops(search));
        } else {
            adapter.setContent(StringUtil.isEmpty(search) ? stops : getSearchPendingStops(search));
        }
        adapter.refresh();
    }

    protected void refreshAdapter() {
        refreshStops();
        adapter.setContent(stops);
        adapter.refresh();
    }

    protected void onExitSearch() {
        refreshStops();
        adapter.setContent(stops);
        adapter.refresh();
    }

    /**
     * Checks in order: off duty; then, on a started and departed route, arrival at the destination
     * wins over any selection. After that, zero checked stops gives NO_STOPS_SELECTED, three gives
     * MULTIPLE_STOPS_SELECTED, and one gives that stop's own state. A route that is not started or
     * not departed gives STOP_LIST_PRE_DEPART_ORIGIN.
     */
    @Override
    protected UIState getUIState() {
        UIState state = null;
        if (UIState.OFF_DUTY == super.getUIState()) {
            state = UIState.OFF_DUTY;
        } else if (routeService.isStarted() && routeService.isDepartedOrigin()) {
            if (routeService.isArrivedDestination()) {
                state = UIState.ROUTE_ARRIVE_DESTINATION;
            } else if (CollectionUtil.isEmpty(checkedStops)) {
                state = UIState.NO_STOPS_SELECTED;
            } else if (checkedStops.size() > 1) {
                state = UIState.MULTIPLE_STOPS_SELECTED;
            } else if (checkedStops.size() == 1) {
                final String stopKey = checkedStops.get(0);
                state = stopService.getStopState(stopKey);
                if (state == null) {
                    // A single checked key whose stop has no state is dropped, so the next call
                    // treats the list as having no selection, while this call returns null.
                    checkedStops.remove(0);
                }
            }
        } else {
            state = UIState.STOP_LIST_PRE_DEPART_ORIGIN;
        }

        return state;
    }

    @Override
    protected void onMenuOptionSelected(UIAction action) {
        // Actions not handled here fall through to the base class.
        switch (action) {
            case ARRIVE_STOP:
                onArrive();
                break;
            case CANCEL_STOP:
                // Cancel goes straight through executeAction, whereas arrive first asks for
                // confirmation in a dialog.
                executeAction(Action.CANCEL_STOP);
                break;
            case ALL_STOP:
                onShowAllStops();
                break;
            case NAVIGATION:
                onNavigate();
                break;
            case CLONE_STOP:
                onCloneStop();
                break;
            case CAMERA:
                catchPhoto();
                break;
            default:
                super.onMenuOptionSelected(action);
                break;
        }
    }

    @Override
    protected void catchPhoto() {
        // Without a back camera, the album is not opened and a toast is shown instead.
        if (cameraUtil.hasBackCamera()) {
            Intent intent = new Intent(this, AlbumActivity.class);

            final Configuration configuration = Session.getSession().getConfiguration();
            // In route preview, the album opens without the route key extra.
            if (!configuration.isRoutePreview()) {
                intent.putExtra(BundleHelper.KEY.getValue(), BundleHelper.ROUTE.getValue());
            }

            startActivity(intent);
        } else {
            toastManager.showLong(i18N.get("photo.unavailable"));
        }
    }

    protected void onArrive() {
        showArriveDialog();
    }

    /**
     * Toggles the mode. Switching to pending is refused with a toast when no stop is pending, so
     * the screen keeps showing all stops.
     */
    protected void onShowAllStops() {
        if (isShowingAllStops) {
            List<Stop> pendingStops = getPendingStops();
            if (pendingStops.isEmpty()) {
                toastManager.showLong(i18N.get("stop.pending.empty"));
            } else {
                stops.clear();
                stops.addAll(pendingStops);
                // The adapter receives pendingStops while stops holds a copy of the same elements.
                adapter.setContent(pendingStops);
                isShowingAllStops = false;
            }
        } else {
            stops.clear();
            stops.addAll(getAllStops());
            adapter.setContent(stops);
            isShowingAllStops = true;
        }
        adapter.refresh();
        invalidateOptionsMenu();
    }

    protected void onNavigate() {
        // With several stops checked, navigation uses only the first one.
        if (checkedStops.isEmpty()) {
            toastManager.showLong(i18N.get("general.list.selectAnOption"));
        } else {
            openNavigatorByStopKey(checkedStops.get(0));
        }
    }

    /**
     * The shared reload step, which clears stops and refills it from the subclass source for the
     * current mode.
     */
    protected void refreshStops() {
        stops.clear();
        if (isShowingAllStops) {
            stops.addAll(getAllStops());
        } else {
            stops.addAll(getPendingStops());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other result codes are tested before the request code. For example, a DETAILS_STOP
        // request returning CLONED_STOP opens the cloned stop rather than just reloading.
        if (RESULT_OK == resultCode) {
            // 1007: cancel code chosen, 1032: stop added, 1033: delay reason given
            if (requestCode == RequestCode.CANCEL_STOP) {
                // Defaults to 0 if the picker returns no id.
                cancelCodeId = intent.getIntExtra(BundleHelper.ID.getValue(), 0);
                // The second pass through cancel: cancelCodeId is now set, so the checked stops
                // are cancelled directly before the selection is cleared.
                executeAction(Action.CANCEL_STOP);
                checkedStops.clear();
            } else if (requestCode == RequestCode.ADD_STOP) {
                treatAddStop();
            } else if (requestCode == RequestCode.DELAY_REASON_LIST) {
                // Once a delay reason is given, arrival continues on the first checked stop's
                // detail screen with the arrive flag set.
                Intent i = new Intent(getActivityContext(), StopDetailActivity.class);
                i.putExtra(BundleHelper.STOP_KEY.getValue(), checkedStops.get(0));
                i.putExtra(BundleHelper.ARRIVE_STOP.getValue(), true);
                startActivityForResult(i, RequestCode.DETAILS_STOP);
            }
        } else if (ResultCode.CLONED_STOP == resultCode) {
            treatClonedStopResult(intent);
        } else if (ResultCode.STOP_CHANGED == resultCode) {
            checkedStops.clear();
            refreshAdapter();
        } else if (RequestCode.DETAILS_STOP == requestCode) {
            checkedStops.clear();
            refreshAdapter();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Clears the selection and rebuilds stops after a stop was added.
     */
    private void treatAddStop() {
        checkedStops.clear();
        refreshStops();
        adapter.refresh();
    }

    @Override
    protected void cancelStopAction() {
        if (checkedStops.isEmpty()) {
            toastManager.showLong(i18N.get("general.list.selectAnOption"));
        } else {
            // Cancelling takes two passes. With no code, the picker opens for the first checked
            // stop; its OK result sets cancelCodeId and calls back into this method through
            // executeAction.
            if (cancelCodeId != null) {
                if (checkedStops.size() == 1) {
                    // One checked stop uses the single-key overload, and several use the list
                    // overload.
                    stopService.cancelStop(checkedStops.get(0), cancelCodeId);
                } else if (checkedStops.size() > 1) {
                    stopService.cancelStop(checkedStops, cancelCodeId);
                }
            } else {
                Intent intent = new Intent(getActivityContext(), ListOptionsActivity.class);
                intent.putExtra(BundleHelper.KEY.getValue(), BundleHelper.CANCEL_CODE.getValue());
                intent.putExtra(BundleHelper.STOP_KEY.getValue(), checkedStops.get(0));
                startActivityForResult(intent, RequestCode.CANCEL_STOP);
            }
            // Reset in both branches so a chosen code is used for only one cancellation.
            cancelCodeId = null;
        }
    }

    protected void treatClonedStopResult(Intent intent) {
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            // Opens the clone only when the result carries a stop key; otherwise nothing happens.
            if (null != bundle && bundle.containsKey(BundleHelper.STOP_KEY.getValue())) {
                openStopDetail(bundle.getString(BundleHelper.STOP_KEY.getValue()));
            }
        }
    }

    private void openNavigatorByStopKey(String stopKey) {
        Stop stopToNavigate = stopService.getStop(stopKey);
        Location stopLocation = stopToNavigate.getLocation();
        // Navigation needs a location that has coordinates; otherwise a toast explains that the
        // stop has no geolocation.
        if (stopLocation != null && stopLocation.hasCoordinates()) {
            NavigationHelper.openNavigationFromStopMap(this, stopToNavigate.getLocation().getLatitude(),
                    stopToNavigate.getLocation().getLongitude());
        } else {
            toastManager.showLong(i18N.get("stop.not.geolocation"));
        }
    }

    /**
     * Clone the stop
     */
    protected void onCloneStop() {
        // Only the first checked stop is cloned.
        if (checkedStops.isEmpty()) {
            toastManager.showLong(i18N.get("general.list.selectAnOption"));
        } else {
            final String stopKey = checkedStops.get(0);
            final Stop stop = stopService.getStop(stopKey);
            String cloneStopMessage = createCloneStopMessage(stop);

            DialogInterface.OnClickListener onClickCloneStop = (dialog, which) -> {
                // Runs only after the driver confirms. A null clone shows neither the success
                // toast nor the detail screen.
                Stop stopCloned = stopService.cloneStop(stop);
                if (stopCloned != null) {
                    toastManager.showLong(i18N.get("stop.clonedSuccess"));
                    openStopDetail(stopCloned.getKey());
                }
            };
            dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(cloneStopMessage, this, onClickCloneStop);
        }
    }

    private String createCloneStopMessage(Stop stop) {
        Location stopLocation = stop.getLocation();

        String stopCloneMessageDescription;
        // A missing location or an empty description puts an empty string into the confirmation
        // message.
        if (stopLocation != null && !StringUtil.isEmpty(stopLocation.getDescription())) {
            stopCloneMessageDescription = stopLocation.getDescription();
        } else {
            stopCloneMessageDescription = "";
        }

        return String.format(i18N.get("stop.sureClone"), stopCloneMessageDescription);
    }

    protected void showArriveDialog() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("details.arrive.stop"), this,
                arriveAlertClickListener);
    }

    /**
     * Open the {@link StopDetailActivity}
     *
     * @param stopKey the stop key
     */
    protected void openStopDetail(String stopKey) {
        final Intent intent = new Intent(this, StopDetailActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP: if a detail screen is already in the task, the activities above
        // it are finished and that instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stopKey);
        startActivityForResult(intent, RequestCode.DETAILS_STOP);
    }

    /**
     * Checks if the stops, including the last selected one, all have the given state.
     *
     * @param stopIds the stop ids
     * @param lastStopSelected the last selected stop key
     * @param uiState the ui state
     * @return true, if successful
     */
    protected boolean checkStopState(List<String> stopIds, String lastStopSelected,
                                     UIState uiState) {
        // Works on a copy so the caller's list is not changed. With an empty stopIds, only
        // lastStopSelected is checked, and the first mismatch returns false.
        boolean result = true;
        List<String> stopSelected = new ArrayList<>(stopIds);
        stopSelected.add(lastStopSelected);

        for (String stopId : stopSelected) {
            if (uiState != stopService.getStopState(stopId)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Lateness is judged only on the first checked stop. When late, a temporary route delay is
     * stored and the delay reason list opens, and its OK result resumes arrival in
     * onActivityResult.
     */
    protected void actionArrive() {
        if (!CollectionUtil.isEmpty(checkedStops)) {
            if (delayTypeService.isLateForStopArrival(stopService.getStop(checkedStops.get(0)))) {
                routeDelayService.setTempRouteDelay(
                        routeDelayService.createStopRouteDelay(stopService.getStop(checkedStops.get(0))));
                Intent intent = new Intent(this, ListDelayReasonActivity.class);
                startActivityForResult(intent, RequestCode.DELAY_REASON_LIST);
            } else {
                executeAction(Action.ARRIVE_STOP);
            }
        }
    }

    @Override
    protected void arriveStopAction() {
        // Opens the first checked stop in arrive mode, passing the time captured when the dialog
        // was confirmed.
        final Intent intent = new Intent(getActivityContext(), StopDetailActivity.class);
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), checkedStops.get(0));
        intent.putExtra(BundleHelper.ARRIVE_STOP.getValue(), true);
        intent.putExtra(BundleHelper.ARRIVE_DATE.getValue(), arriveDate);
        startActivityForResult(intent, RequestCode.DETAILS_STOP);
    }

    @Override
    protected void onStopChanged(String changedStopKey) {
        super.onStopChanged(changedStopKey);
        // The reload is posted to the UI thread and may finish the screen if the list becomes
        // empty.
        runOnUiThread(this::updateList);
    }


    /**
     * Checks whether any of the given stops is planned.
     *
     * @param stopIds the stop IDs
     * @return true, if has planned stop in list
     */
    protected boolean hasPlannedStopInList(List<String> stopIds) {
        // Stops at the first planned stop found; an empty list gives false.
        boolean result = false;

        for (String stopKey : stopIds) {
            if (stopService.isPlannedStop(stopKey)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Counts how many of the checked stops have no location.
     */
    protected boolean hasStopWithoutLocation() throws MonetException, SQLException {
        int stopsWithoutLocation = stopService.getCountStopsWithoutLocation(checkedStops);
        return stopsWithoutLocation > 0;
    }

    @Override
    protected Object getSurveyObjectToMatch() {
        // A survey object exists only when exactly one stop is checked; zero or several give null.
        return checkedStops.size() == 1 ? stopService.getStop(checkedStops.get(0)) : null;
    }

    @Override
    protected Integer getSurveyObjectIdToHistory() {
        return checkedStops.size() == 1 ? stopService.getStop(checkedStops.get(0)).getId() : null;
    }

    @Override
    protected Integer getStopIdOfSurvey() {
        return checkedStops.size() == 1 ? stopService.getStop(checkedStops.get(0)).getId() : null;
    }

    /**
     * At the destination, ADD_STOP is hidden. In PRE_ARRIVE, which getUIState can only return from
     * its single-checked-stop branch, NAVIGATION is hidden when the stop has the default location.
     * Both cases replace the base exclusion list rather than adding to it. getUIState may run
     * twice here and can drop a stale selection.
     */
    @Override
    protected List<UIAction> getUiActionExclusionList() {
        List<UIAction> actions = new ArrayList<>();

        Stop checkedStop = null;
        if (!checkedStops.isEmpty()) {
            checkedStop = stopService.getStop(checkedStops.get(0));
        }
        if (getUIState() == UIState.ROUTE_ARRIVE_DESTINATION) {
            actions.add(UIAction.ADD_STOP);
        }
        else if (getUIState() == UIState.PRE_ARRIVE && checkedStop.isDefaultLocation(checkedStop.getLocation(i18N))) {
            actions.add(UIAction.NAVIGATION);
        }
        else {
            actions = super.getUiActionExclusionList();
        }
        return actions;
    }

    /**
     * Gets the activity context (stop list or stop search list)
     *
     * @return the context
     */
    protected abstract Context getActivityContext();

    /**
     * Gets the UiKey
     *
     * @return the UiKey
     */
    protected abstract UIKey getUiKey();

    /**
     * Gets the all stops (stop list or stop search list)
     *
     * @return the all stops
     */
    protected abstract List<Stop> getAllStops();

    /**
     * Gets the pending stops (stop list or stop search list)
     *
     * @return the pending stops
     */
    protected abstract List<Stop> getPendingStops();

    /**
     * Gets the search all stops (stop list or stop search list)
     *
     * @param query the filter
     * @return the matching stops
     */
    protected abstract List<Stop> getSearchAllStops(String query);

    /**
     * Gets the search pending stops (stop list or stop search list)
     *
     * @param query the filter
     * @return the pending stops
     */
    protected abstract List<Stop> getSearchPendingStops(String query);

    /**
     * Returns the resource that is used when the stop is not selectable at the time
     *
     * @return i18n string
     */
    protected abstract String getInvalidClickResource();

    /**
     * Checks whether the stop can be selected in the list
     *
     * @param stopKey the stop key
     * @return true, if the stop can be selected
     */
    protected abstract boolean isSelectItemValid(String stopKey);
}
