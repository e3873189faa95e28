/*
 * Drives the route summary screen for the loaded route: it shows the route key, stop counts, date
 * and planned distance, and turns the route's progress into a UIState that decides which menu
 * actions appear. Menu choices pass through confirmation dialogs, delay-reason lists and survey
 * screens before reaching execAction, which runs the chosen step in a background RouteTask behind
 * a progress dialog. lastRouteAction and isOnDutySurveyAnswered carry the pending step across
 * survey round trips so onActivityResult can resume it. Ending duty first requests a location with
 * a timeout, then runs EndDutyTask and logs out when it succeeds.
 */
package com.aldaria.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListBulkArriveStopsActivity;
import com.aldaria.android.activity.list.ListDelayReasonActivity;
import com.aldaria.android.activity.list.ListOptionsActivity;
import com.aldaria.android.activity.list.ListStopsActivity;
import com.aldaria.android.activity.list.SurveyListActivity;
import com.aldaria.android.android_service.DaemonService;
import com.aldaria.android.checkpoint.CheckpointLoadActivity;
import com.aldaria.android.checkpoint.CheckpointUnloadActivity;
import com.aldaria.android.checkpoint.CheckpointUtil;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.provider.AndroidServiceProvider;
import com.aldaria.android.task.CancelStopsTask;
import com.aldaria.android.task.EndDutyTask;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.android.util.HOSFromHelpersValidator;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.domain.CheckpointType;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.DelayTypeEnum;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.aldaria.driver.core.domain.SurveyType;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.listener.GetAccurateLocationTimeoutListener;
import com.aldaria.driver.core.service.BulkArriveService;
import com.aldaria.driver.core.service.CancelCodeService;
import com.aldaria.driver.core.service.CheckpointService;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.DelayTypeService;
import com.aldaria.driver.core.service.HelperService;
import com.aldaria.driver.core.service.LineItemQuantityService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.service.QueueService;
import com.aldaria.driver.core.service.RouteDelayService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.NavigationHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.EntityNotFoundException;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;

/**
 * Screen state lives in fields shared by the dialogs, tasks and result callbacks below, and most
 * listeners are fields so the same instance is handed to every dialog that needs it.
 */
@ContentView(R.layout.route_welcome)
public class WelcomeRouteActivity extends BaseActivity {
    /**
     * Confirming this dialog does not arrive at once: validateArriveDestination first checks for
     * pending stops and may ask to cancel them.
     */
    private final DialogInterface.OnClickListener arriveDestinationAlertClickListener = (dialog, which) -> validateArriveDestination();
    /**
     * Confirming completion goes through the late-completion check, which may detour to a
     * delay-reason list before COMPLETE runs.
     */
    private final DialogInterface.OnClickListener onClickCompleteRouteListener = (dialogInterface, which) -> validateCompleteRouteDelay();
    @Inject
    protected RouteService routeService;
    @Inject
    DelayTypeService delayTypeService;
    @Inject
    RouteDelayService routeDelayService;
    @Inject
    OrderService orderService;
    @Inject
    QueueService queueService;
    @Inject
    NativeLocationHelper locationHelper;
    @Inject
    protected CheckpointService checkpointService;
    @Inject
    AndroidServiceProvider androidServiceProvider;
    @Inject
    LoginService loginService;
    @Inject
    CancelStopsTask cancelStopsTask;
    @Inject
    protected BulkArriveService bulkArriveService;
    @Inject
    ConfigurationService configurationService;
    @Inject
    QrCodeUtil qrCodeUtil;
    @Inject
    LineItemQuantityService lineItemQuantityService;
    @Inject
    MobileVersionService versionManager;
    @Inject
    CancelCodeService cancelCodeService;
    @Inject
    HelperService helperService;
    /**
     * These views are looked up in initRouteViews, called from onCreate, so setTextValues and
     * fillResources must not run before it.
     */
    private TextView quantityPendingStops;
    private TextView stopsQuantity;
    private TextView routeKey;
    private TextView plannedDistance;
    private TextView routeDate;
    private TextView labelVersion;
    private TextView titleRoute;
    private TextView titleStops;
    private TextView titlePendingStops;
    private TextView titleRouteDate;
    private TextView titleDistance;
    /**
     * endDutyTask is rebuilt for each location outcome by createEndDutyTask. endDutyHelperIds
     * keeps the ids of the last attempt so the retry dialog in onEndDutyCompleted.onError can run
     * it again with the same helpers.
     */
    private EndDutyTask endDutyTask;
    private List<Integer> endDutyHelperIds;
    private ProgressDialog endDutyProgressDialog;
    private GetAccurateLocationTimeoutListener endDutyLocationListener;
    /**
     * Held so onStop and the progress dialog's cancel listener can cancel the running step; the
     * cancel listener also sets it back to null.
     */
    private RouteTask routeTask;
    /**
     * Set to this in onCreate; the field listeners and HoursRemainingUtil calls use it in place of
     * the outer instance.
     */
    private Context context;
    /**
     * Shared by the load-route confirmation and the deleted-route notice: it cancels scheduled
     * hours-remaining alerts, logs out while cleaning route data, and closes the screen.
     */
    private final DialogInterface.OnClickListener onClickConfirmLoadListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            HoursRemainingUtil.cancelAll(context);
            loginService.logoutAndCleanRouteData();
            finish();
        }
    };
    /**
     * Built in onCreate after injection; its success action is swapped in execAction for START and
     * restored afterwards.
     */
    private HOSFromHelpersValidator hosFromHelpersValidator;
    /**
     * Becomes true once the on-duty survey before START has been answered, so the next
     * execAction(START) skips asking it again.
     */
    private boolean isOnDutySurveyAnswered = false;
    /**
     * Remembers the step last requested so a finished survey can re-run it; START_DUTY stands in
     * for START while the on-duty survey is open.
     */
    private RouteAction lastRouteAction;
    /**
     * On success the progress dialog is closed first, then the session is logged out,
     * hours-remaining alerts and their initial time are cleared, and the screen finishes.
     */
    private final TaskResultListener<Void> onEndDutyCompleted = new TaskResultListener<Void>() {
        @Override
        public void onSuccess(Void result) {
            if (endDutyProgressDialog != null && endDutyProgressDialog.isShowing()) {
                endDutyProgressDialog.dismiss();
            }
            loginService.logoutAndCleanRouteData();
            HoursRemainingUtil.cancelAll(context);
            clearSharedPreferences();
            finish();
        }

        @Override
        public void onInterrupt() {

        }

        // On failure the driver is asked again: Yes repeats the location request and EndDutyTask
        // with the same helper ids, No only closes the screen.
        @Override
        public void onError(MonetException e) {
            if (endDutyProgressDialog != null && endDutyProgressDialog.isShowing()) {
                endDutyProgressDialog.dismiss();
            }

            dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("route.end.duty"),
                    WelcomeRouteActivity.this, new EndDutyListener(endDutyHelperIds), i18N.get("general.yes"), closeRouteListener, i18N.get("general.no"));
        }
    };
    /**
     * Closes the screen without logging out or ending duty.
     */
    private final DialogInterface.OnClickListener closeRouteListener = (dialogInterface, i) -> finish();
    /**
     * With exactly one cancel code it is used directly; with zero or several, the code list opens
     * and its choice returns as CANCEL_STOP in onActivityResult. For example three codes open the
     * list, one code with id 5 cancels at once with 5.
     */
    private final DialogInterface.OnClickListener onClickCancelAllStops = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            List<CancelCode> all = cancelCodeService.getAll();
            if (all.size() == 1) {
                cancelAllStops(all.get(0).getId());
            } else {
                startCancelCodeListActivity();
            }
        }
    };
    /**
     * After the stops are cancelled the counts and menu are refreshed and arrival continues
     * through execAction, so arrival surveys still apply.
     */
    private final TaskResultListener<Void> onCancelAllStopsResult = new TaskResultListener<Void>() {
        @Override
        public void onSuccess(Void result) {
            invalidateOptionsMenu();
            fillResources();
            execAction(RouteAction.ARRIVE_DESTINATION);
        }

        @Override
        public void onInterrupt() {

        }

        @Override
        public void onError(MonetException e) {
            dialogUtil.showErrorDialog(e, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator is injected before use; its default success action clears the route's
        // helper HOS flag so onResume stops re-validating once helpers pass.
        hosFromHelpersValidator = new HOSFromHelpersValidator(this);
        inject(hosFromHelpersValidator);

        hosFromHelpersValidator.setSuccessAction(() -> updateValidateHOSFromHelpersOnStartRoute(false));

        context = this;
        initViews();
    }

    /**
     * Hook that subclasses can override to build a different set of views.
     */
    protected void initViews() {
        initRouteViews();
    }

    public void initRouteViews() {
        setContentView(R.layout.route_welcome);
        titleRoute = (TextView) findViewById(R.id.titleRoute);
        routeKey = (TextView) findViewById(R.id.routeNumber);
        labelVersion = (TextView) findViewById(R.id.labelVersion);
        titleStops = (TextView) findViewById(R.id.titleStops);
        stopsQuantity = (TextView) findViewById(R.id.quantityStops);
        titlePendingStops = (TextView) findViewById(R.id.titlePendingStops);
        titleRouteDate = (TextView) findViewById(R.id.routeDate);
        quantityPendingStops = (TextView) findViewById(R.id.quantityPendingStops);
        titleDistance = (TextView) findViewById(R.id.distance);
        plannedDistance = (TextView) findViewById(R.id.plannedDistance);
        routeDate = (TextView) findViewById(R.id.routeDateValue);
    }


    /**
     * Reads only the key and date columns of the loaded route; with no loaded route the views keep
     * the label text written by setTextValues.
     */
    @Override
    protected void fillResources() {
        super.fillResources();
        Route loadedRoute = routeService.getLoadedRouteColumns("AKEY", "ROUTEDATE");
        if (loadedRoute != null) {
            routeKey.setText(loadedRoute.getKey());
            stopsQuantity.setText(String.valueOf(routeService.getNumberStops()));
            quantityPendingStops.setText(String.valueOf(stopService.getCountPendingStops()));
            routeDate.setText(dateUtil.getFormattedDate(loadedRoute.getDate(), Session.getSession().getI18nLocale().getDateFormat()));
            plannedDistance.setText(routeService.getPlannedDistance());
        }
    }

    @Override
    protected void onResume() {
        // Label texts are reset before the base resume so the views never show stale values from a
        // previous route.
        setTextValues();
        super.onResume();
        // The screen only stays when a driver is logged in and a pending route is enabled;
        // otherwise control goes back to the controller activity.
        if (driverService.isCurrentDriverLogged() && routeService.isPendingRouteEnabled()) {
            Route loadedRoute = routeService.getLoadedRouteColumns("validate_hos_from_helpers_on_start_route", "actualStart");
            boolean hasHelpers = !CollectionUtil.isEmpty(helperService.getHelpers());
            // Helper HOS validation repeats on every resume while the route flag is still set
            // (RouteTask sets it after START), the route has started and helpers exist.
            if (loadedRoute.getValidateHOSFromHelpersOnStartRoute() && loadedRoute.isStarted() && hasHelpers) {
                hosFromHelpersValidator.validate();
            }
            invalidateOptionsMenu();
            //Clear data from QRCODE
            qrCodeUtil.clearQrCodeData();
        } else {
            goToControllerActivity();
        }
    }

    /**
     * Runs after resume completes so WorkTimeControlActivity can open on top of this screen.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        validateRouteIsStartedAndHOSExist();
    }

    /**
     * Returns true only when it launched WorkTimeControlActivity. SHOULD_START_HOS is cleared
     * before launching, so validateOffDuty returns false on the next pass and the screen is not
     * pushed again.
     */
    protected boolean validateRouteIsStartedAndHOSExist() {
        boolean result = true;

        if (validateOffDuty()) {
            preferences.addBoolean(SharedPreferenceKey.FROM_WELCOME_ROUTE.getValue(), true);
            preferences.addBoolean(SharedPreferenceKey.SHOULD_START_HOS.getValue(), false);
            startActivity(new Intent(this, WorkTimeControlActivity.class));
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Has a side effect: the first time the driver is off duty with start-HOS-on-start-route
     * configured and SHOULD_VALIDATE_OFF_DUTY unset, both flags are set true. The result is true
     * only when the route has started, the config is on and SHOULD_START_HOS is true; e.g. off
     * duty, flag unset, config on, route started gives true.
     */
    private boolean validateOffDuty() {
        boolean result = true;
        if (isOffDuty() &&
                !preferences.getBoolean(SharedPreferenceKey.SHOULD_VALIDATE_OFF_DUTY.getValue()) &&
                configurationService.getStartHosOnStartRoute()) {
            preferences.addBoolean(SharedPreferenceKey.SHOULD_START_HOS.getValue(), true);
            preferences.addBoolean(SharedPreferenceKey.SHOULD_VALIDATE_OFF_DUTY.getValue(), true);
        }
        return routeService.isStarted() &&
                configurationService.getStartHosOnStartRoute() &&
                preferences.getBoolean(SharedPreferenceKey.SHOULD_START_HOS.getValue());
    }

    /**
     * Writes label and placeholder texts; fillResources later overwrites the value fields with
     * route data.
     */
    protected void setTextValues() {
        routeKey.setText(i18N.get("welcome.route.value"));
        labelVersion.setText(i18N.get("general.version", (Object) versionManager.getDriverVersion()));
        titleStops.setText(i18N.get("welcome.stops.title"));
        stopsQuantity.setText(i18N.get("welcome.stops.size"));
        titlePendingStops.setText(i18N.get("welcome.pending.stops.title"));
        titleRouteDate.setText(i18N.get("general.date"));
        titleRoute.setText(i18N.get("welcome.route.title"));
        titleDistance.setText(i18N.get("route.planned.distance"));
    }

    @SuppressWarnings("deprecation")
    private void askForLoadRouteView() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("welcome.load.route.lose.informations")
                , this, onClickConfirmLoadListener);
    }

    /**
     * Checks run in a fixed order and the first match wins: a started route that has departed
     * origin with one arriving stop yields ARRIVED even while bulk arrive is also active. The
     * result is null once the route is completed, or when a MonetException is shown as an error
     * dialog.
     */
    protected UIState getNextAction() {
        UIState state = null;
        List<Stop> arrivingStops = stopService.getArrivingStops();

        try {
            if (checkpointService.isPendingCheckpointLoad()) {
                state = UIState.PENDING_LOAD_ORDERS;
            } else if (!routeService.isStarted()) {
                state = UIState.PRE_START_ROUTE;
            } else if (validateOffDuty()) {
                state = UIState.OFF_DUTY;
            } else if (!routeService.isDepartedOrigin()) {
                state = UIState.ROUTE_STARTED;
            } else if (!arrivingStops.isEmpty()) {
                state = UIState.ARRIVED;
            } else if (bulkArriveService.isInBulkArrive()) {
                state = UIState.MULTIPLE_STOPS_SELECTED;
            } else if (stopService.isPendingStops()) {
                state = UIState.PENDING_STOPS;
            } else if (!routeService.isArrivedDestination() &&
                    !routeService.getLoadedRouteColumns("last_stop_is_destination").getLastStopIsDestination()) {
                state = UIState.ROUTE_DEPARTED_ORIGIN;
            } else if (checkpointService.isPendingCheckpointUnload()) {
                state = UIState.PENDING_UNLOAD_ORDERS;
            } else if (!routeService.isCompleted()) {
                state = UIState.ROUTE_ARRIVE_DESTINATION;
            }
        } catch (MonetException e) {
            dialogUtil.showErrorDialog(e, null);
        }

        return state;
    }

    /**
     * Route preview uses the base list; ARRIVED hides nearly all route-level actions so the driver
     * works from the arrived stop; before start, just after start, or without destination
     * coordinates only navigation is hidden. getUIState recomputes the state on each call here.
     */
    @Override
    protected List<UIAction> getUiActionExclusionList() {
        List<UIAction> uiActionExclusionList;

        if (configurationService.isRoutePreview()) {
            uiActionExclusionList = super.getUiActionExclusionList();
        } else if (getUIState() == UIState.ARRIVED) {
            uiActionExclusionList = new ArrayList<>();
            uiActionExclusionList.add(UIAction.HOURS_OF_SERVICE);
            uiActionExclusionList.add(UIAction.START_ROUTE);
            uiActionExclusionList.add(UIAction.DEPART_ORIGIN);
            uiActionExclusionList.add(UIAction.ARRIVE_DESTINATION);
            uiActionExclusionList.add(UIAction.COMPLETE_ROUTE);
            uiActionExclusionList.add(UIAction.LIST_STOP);
            uiActionExclusionList.add(UIAction.LOAD_ROUTE);
            uiActionExclusionList.add(UIAction.SYSTEM_STATUS);
            uiActionExclusionList.add(UIAction.CAMERA);
            uiActionExclusionList.add(UIAction.SHOW_ROUTE_MAP);
            uiActionExclusionList.add(UIAction.MESSAGES);
            uiActionExclusionList.add(UIAction.LANGUAGE_CONFIGURATION);
            uiActionExclusionList.add(UIAction.NAVIGATE_DESTINATION);
            uiActionExclusionList.add(UIAction.LOAD_ORDERS);
            uiActionExclusionList.add(UIAction.UNLOAD_ORDERS);
            uiActionExclusionList.add(UIAction.SERVER_CONFIGURATION);
        } else if (getUIState() == UIState.PRE_START_ROUTE || getUIState() == UIState.ROUTE_STARTED || !hasNavigableDestination()) {
            uiActionExclusionList = new ArrayList<>();
            uiActionExclusionList.add(UIAction.NAVIGATE_DESTINATION);
        } else {
            uiActionExclusionList = super.getUiActionExclusionList();
        }
        return uiActionExclusionList;
    }

    /**
     * False when there is no destination, it has no coordinates, or reading it fails; failures are
     * only logged.
     */
    private boolean hasNavigableDestination() {
        try {
            Location destinationLocation = routeService.getDestinationLocation();
            if (destinationLocation != null && destinationLocation.hasCoordinates()) {
                return true;
            }
        } catch (MonetException e) {
            logger.e("Error on validation Has Navigable Destination", e);
        }
        return false;
    }

    /**
     * With no pending stops the list is told to show all stops so it does not open empty.
     */
    protected void openListStop() {
        Intent intent = new Intent(this, ListStopsActivity.class);
        if (stopService.getCountPendingStops() == 0) {
            intent.putExtra(BundleHelper.SHOW_ALL_STOPS.getValue(), true);
        }
        startActivityForResult(intent, RequestCode.LIST_STOP);
    }

    /**
     * Opens the detail of the first arriving stop only; with none arriving nothing happens.
     */
    protected void openStopDetail() {
        List<Stop> arrivingStops = stopService.getArrivingStops();
        if (!CollectionUtil.isEmpty(arrivingStops)) {
            Stop arrivingStop = arrivingStops.get(0);
            Intent intent = new Intent(this, StopDetailActivity.class);
            intent.putExtra(BundleHelper.STOP_KEY.getValue(), arrivingStop.getKey());
            startActivity(intent);
        }
    }

    protected void openHelpers() {
        startActivity(new Intent(this, HelpersActivity.class));
    }

    /**
     * Route-level surveys come first: if one is launched the method returns and onActivityResult
     * calls it again after SURVEY_ANSWERED. With finish-HOS-on-complete configured, START may
     * first ask the on-duty survey (recorded as START_DUTY) and COMPLETE may ask off-duty surveys
     * on the current HOS. A null action only clears lastRouteAction.
     */
    private void execAction(RouteAction action) {
        lastRouteAction = action;

        if (action != null) {
            Route route = routeService.getLoadedRoute();
            if (!validateSurveyByAction(route, route.getId(), action, null)) {
                if (action == RouteAction.START && configurationService.getFinishHosOnCompleteRouteFromSession() && !isOnDutySurveyAnswered) {
                    if (validateSurveyOnDuty(RouteAction.START_DUTY, null)) {
                        lastRouteAction = RouteAction.START_DUTY;
                        return;
                    }
                } else if (action == RouteAction.COMPLETE && configurationService.getFinishHosOnCompleteRouteFromSession()) {
                    if (existHosSurveys(RouteAction.END_DUTY)) {
                        return;
                    }
                }

                // START runs only after helper HOS validation succeeds; the success action starts
                // the task and then restores the default action so later validations only clear
                // the route flag.
                if (action == RouteAction.START) {
                    hosFromHelpersValidator.setSuccessAction(() -> {
                        routeTask = new RouteTask();
                        routeTask.execute(action);

                        hosFromHelpersValidator.setSuccessAction(() ->
                                updateValidateHOSFromHelpersOnStartRoute(false));
                    });
                    hosFromHelpersValidator.validate();
                } else {
                    routeTask = new RouteTask();
                    routeTask.execute(action);
                }
            }
        }
    }

    /**
     * False when there is no current HOS; otherwise the HOS id is both the matched object's id and
     * the history id.
     */
    private boolean existHosSurveys(RouteAction action) {
        HoursOfService hos = hoursOfServiceService.getCurrentHoursOfService();

        return hos != null && validateSurveyByAction(hos, hos.getId(), action, hos.getId());
    }

    /**
     * One matching rule opens SurveyActivity with that rule's id, several open SurveyListActivity
     * with all ids; both use RequestCode.SURVEY and return true so the caller stops. objectId may
     * be null, as on the START_DUTY path.
     */
    private boolean validateSurveyOnDuty(RouteAction action, Integer objectId) {
        boolean handled = false;
        List<SurveyApplyRule> surveyApplyRules = surveyMatcher.getSurveysOnDuty(getSurveyType(action), objectId);

        if (!surveyApplyRules.isEmpty()) {
            if (surveyApplyRules.size() > 1) {
                Intent intent = new Intent(this, SurveyListActivity.class);
                intent.putExtra(BundleHelper.SURVEY_IDS.getValue(), surveyService.getSurveyApplyRulesIds(surveyApplyRules));
                intent.putExtra(BundleHelper.SURVEY_HISTORIC_ID.getValue(), objectId);
                startActivityForResult(intent, RequestCode.SURVEY);
                handled = true;
            } else {
                Intent intent = new Intent(this, SurveyActivity.class);
                intent.putExtra(BundleHelper.SURVEY_APPLY_RULE_ID.getValue(), surveyApplyRules.get(0).getId());
                intent.putExtra(BundleHelper.SURVEY_HISTORIC_ID.getValue(), objectId);
                startActivityForResult(intent, RequestCode.SURVEY);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Without an explicit history id the loaded route's id from getSurveyObjectIdToHistory is used
     * for matching; objectId is what the survey screens receive as the historic id.
     */
    private boolean validateSurveyByAction(Object objectToMatch, int objectId, RouteAction action, Integer objectIdToHistory) {
        boolean handled = false;
        List<SurveyApplyRule> surveyApplyRules;
        if (objectIdToHistory == null) {
            surveyApplyRules = surveyMatcher.getSurveys(objectToMatch, getSurveyType(action), getSurveyObjectIdToHistory());
        } else {
            surveyApplyRules = surveyMatcher.getSurveys(objectToMatch, getSurveyType(action), objectIdToHistory);
        }

        if (!surveyApplyRules.isEmpty()) {
            if (surveyApplyRules.size() > 1) {
                Intent intent = new Intent(this, SurveyListActivity.class);
                intent.putExtra(BundleHelper.SURVEY_IDS.getValue(), surveyService.getSurveyApplyRulesIds(surveyApplyRules));
                intent.putExtra(BundleHelper.SURVEY_HISTORIC_ID.getValue(), objectId);
                startActivityForResult(intent, RequestCode.SURVEY);
                handled = true;
            } else {
                Intent intent = new Intent(this, SurveyActivity.class);
                intent.putExtra(BundleHelper.SURVEY_APPLY_RULE_ID.getValue(), surveyApplyRules.get(0).getId());
                intent.putExtra(BundleHelper.SURVEY_HISTORIC_ID.getValue(), objectId);
                startActivityForResult(intent, RequestCode.SURVEY);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * START_LOAD and START_UNLOAD fall to the default branch and map to null.
     */
    private SurveyType getSurveyType(RouteAction action) {
        SurveyType surveyType = null;
        switch (action) {
            case START:
                surveyType = SurveyType.ROUTE_START_ROUTE;
                break;
            case DEPART_ORIGIN:
                surveyType = SurveyType.ROUTE_DEPART_ORIGIN;
                break;
            case ARRIVE_DESTINATION:
                surveyType = SurveyType.ROUTE_ARRIVE_DESTINATION;
                break;
            case COMPLETE:
                surveyType = SurveyType.ROUTE_COMPLETE_ROUTE;
                break;
            case START_DUTY:
                surveyType = SurveyType.HOS_ON_DUTY;
                break;
            case END_DUTY:
                surveyType = SurveyType.HOS_OFF_DUTY;
                break;
            default:
                break;
        }
        return surveyType;
    }

    /**
     * When late, a temporary delay is built and a reason list opens; its RESULT_OK sends that
     * delay and then runs START from onActivityResult.
     */
    public void validateStartRouteDelay() {
        if (delayTypeService.isLateForRouteStart(Session.getSession().getRoute())) {
            routeDelayService.setTempRouteDelay(routeDelayService.createRouteDelay(Session.getSession().getRoute(), DelayTypeEnum.ROUTE_START));
            Intent intent = new Intent(this, ListDelayReasonActivity.class);
            startActivityForResult(intent, RequestCode.ROUTE_START_REASON_LIST);
        } else {
            execAction(RouteAction.START);
        }

    }

    /**
     * Same pattern as the start check, with ROUTE_END delays and ROUTE_END_REASON_LIST leading to
     * COMPLETE.
     */
    public void validateCompleteRouteDelay() {
        if (delayTypeService.isLateForRouteComplete(Session.getSession().getRoute())) {
            routeDelayService.setTempRouteDelay(routeDelayService.createRouteDelay(Session.getSession().getRoute(), DelayTypeEnum.ROUTE_END));
            Intent intent = new Intent(this, ListDelayReasonActivity.class);
            startActivityForResult(intent, RequestCode.ROUTE_END_REASON_LIST);
        } else {
            execAction(RouteAction.COMPLETE);
        }
    }

    /**
     * Both location providers are requested, and the listener is created first so its progress
     * dialog shows while waiting.
     */
    private void getSyncEndDutyCoordinates(List<Integer> helperIds) {
        LocationParameters.Builder builder = new LocationParameters.Builder();
        builder.setLocationProviders(LocationProviders.BOTH);
        createLocationListener(helperIds);
        locationHelper.requestTimeoutLocationUpdates(builder.build(), endDutyLocationListener);
    }

    private void createLocationListener(List<Integer> helperIds) {
        endDutyProgressDialog = dialogUtil.getProgressDialogBuilder().show(this, i18N.get("aldaRia.label"), i18N.get("ending.duty"), true);
        // Either callback runs EndDutyTask; when no location arrives the task gets null, so ending
        // duty proceeds without a position.
        endDutyLocationListener = new GetAccurateLocationTimeoutListener(locationHelper, 15000) {
            @Override
            public void gotLocation(android.location.Location location) {
                createEndDutyTask(location, helperIds);
                endDutyTask.execute();
            }

            @Override
            public void noLocation() {
                createEndDutyTask(null, helperIds);
                endDutyTask.execute();
            }
        };
    }

    /**
     * A fresh task is built per attempt, and the helper ids are kept so a failed attempt can be
     * retried with them.
     */
    private void createEndDutyTask(android.location.Location location, List<Integer> helperIds) {
        endDutyTask = new EndDutyTask(this);
        endDutyTask.setResultListener(onEndDutyCompleted);
        endDutyTask.setLocation(location);
        endDutyTask.setHelperIds(helperIds);
        endDutyHelperIds = helperIds;
    }

    /**
     * Hook for subclasses, called after a step finishes without error unless completion already
     * closed the screen.
     */
    protected void afterExecAction() {
    }

    /**
     * Acknowledging the notice runs onClickConfirmLoadListener, which logs out and closes the
     * screen.
     */
    private void informDeletedRoute() {
        dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get
                ("aldaRia.label"), i18N.get("route.entityNotFound"), i18N.get("general.button.ok"), this, onClickConfirmLoadListener);
    }

    /**
     * Back only works in route preview: preview is turned off, its data cleaned, then the default
     * back runs; outside preview back is ignored.
     */
    @Override
    public void onBackPressed() {
        Configuration configuration = Session.getSession().getConfiguration();
        if (configuration.isRoutePreview()) {
            disableRoutePreview(configuration);
            loginService.cleanRoutePreviewData();
            super.onBackPressed();
        }
    }

    /**
     * Failures are logged and shown but not rethrown, so the caller still cleans preview data and
     * goes back.
     */
    private void disableRoutePreview(Configuration configuration) {
        try {
            configuration.setRoutePreview(false);
            configurationService.updateConfiguration(configuration);
        } catch (MonetException e) {
            logger.e(e.getMessage(), e);
            dialogUtil.getErrorDialogBuilder().show(this, i18N.get("aldaRia.label"), i18N.get("configuration.update.error"), null);
        }
    }

    /**
     * Route preview always builds the preview menu with a fixed OFF_DUTY state; otherwise the
     * summary menu uses the computed state.
     */
    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        return configurationService.isRoutePreview() ?
                buildMenu(menu, UIKey.ROUTE_PREVIEW, UIState.OFF_DUTY) :
                buildMenu(menu, UIKey.ROUTE_SUMMARY, getUIState());
    }

    /**
     * The base OFF_DUTY state is kept only when starting HOS on route start is off; in every other
     * case getNextAction decides.
     */
    @Override
    protected UIState getUIState() {
        return !configurationService.getStartHosOnStartRoute() && UIState.OFF_DUTY == super.getUIState() ?
                UIState.OFF_DUTY : getNextAction();
    }

    /**
     * Actions not listed here are handed to the base activity.
     */
    @Override
    protected void onMenuOptionSelected(UIAction action) {
        switch (action) {
            case START_ROUTE:
                validateStartRouteDelay();
                break;
            case DEPART_ORIGIN:
                execAction(RouteAction.DEPART_ORIGIN);
                break;
            case LIST_STOP:
                openListStop();
                break;
            case ARRIVE_DESTINATION:
                showArriveDestinationDialog();
                break;
            case COMPLETE_ROUTE:
                promptCompleteRouteDialog();
                break;
            case LOAD_ROUTE:
                askForLoadRouteView();
                break;
            case DEPART_STOP:
                openStopDetail();
                break;
            case CAMERA:
                catchPhoto();
                break;
            case BULK_ARRIVE:
                showBulkArriveList();
                break;
            case SHOW_ROUTE_MAP:
                showRouteMap();
                break;
            case LOAD_ORDERS:
                showCheckpointActivity(RouteAction.START_LOAD);
                break;
            case UNLOAD_ORDERS:
                showCheckpointActivity(RouteAction.START_UNLOAD);
                break;
            case NAVIGATE_DESTINATION:
                openNavigator();
                break;
            case HELPERS:
                openHelpers();
                break;
            default:
                super.onMenuOptionSelected(action);
                break;
        }
    }

    private void showArriveDestinationDialog() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("arrive.destination.dialog"),
                this, arriveDestinationAlertClickListener);
    }

    /**
     * In route preview the album opens without the route key extra.
     */
    @Override
    protected void catchPhoto() {
        Configuration configuration = Session.getSession().getConfiguration();
        Intent intent = new Intent(this, AlbumActivity.class);
        if (!configuration.isRoutePreview()) {
            intent.putExtra(BundleHelper.KEY.getValue(), BundleHelper.ROUTE.getValue());
        }
        startActivity(intent);
    }

    /**
     * With zero pending stops arrival runs at once; otherwise the driver is asked to cancel all
     * pending stops first.
     */
    private void validateArriveDestination() {
        if (stopService.getCountPendingStops() == 0) {
            execAction(RouteAction.ARRIVE_DESTINATION);
        } else {
            dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("cancel.pending.stops"),
                    this, onClickCancelAllStops);
        }
    }

    @SuppressWarnings("deprecation")
    public void promptCompleteRouteDialog() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("complete.route.confirmation"),
                this, onClickCompleteRouteListener);
    }

    /**
     * The stored initial time is removed only when its value is non-zero.
     */
    private void clearSharedPreferences() {
        if (preferences.getLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue()) != 0) {
            preferences.remove(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue());
        }
    }

    /**
     * Runs on the RouteTask thread during START, only when the route service allows it and no HOS
     * is current. SHOULD_START_HOS is cleared first so validateOffDuty will not push
     * WorkTimeControlActivity; the driver's status comes from hoursOfServiceService, timers are
     * scheduled, then the HOS is stored.
     */
    private void startHosOnStartRouteIfEnabled() throws MonetException {
        if (routeService.validateStartHosOnStartRoute() && hoursOfServiceService.getCurrentHoursOfService() == null) {
            preferences.addBoolean(SharedPreferenceKey.SHOULD_START_HOS.getValue(), false);
            HoursOfService hos = hoursOfServiceService.getStatus(Session.getSession().getDriver());
            validateAndStartHoursRemaining(hos.getHoursOfServiceType());
            hoursOfServiceService.insertHOS(hos);
            logger.d("GM_HOS", "HOSInferredByServer - On Duty");
        }
    }

    /**
     * Both break and lunch timers are scheduled when either threshold is positive; e.g. lunch 0
     * and break 15 still schedule both, while 0 and 0 schedule none.
     */
    private void validateAndStartHoursRemaining(HoursOfServiceType hoursOfServiceType) {
        if (hoursOfServiceType.getLunchTimeThresholdMinutes() > 0 || hoursOfServiceType.getBreakTimeThresholdMinutes() > 0) {
            HoursRemainingUtil.schedule(hoursOfServiceType, i18N, context, "hoursRemainingBreakFlag", 0L);
            HoursRemainingUtil.schedule(hoursOfServiceType, i18N, context, "hoursRemainingLunchFlag", 0L);
        }
    }

    /**
     * The chosen code comes back under RequestCode.CANCEL_STOP and is handled in onActivityResult.
     */
    private void startCancelCodeListActivity() {
        Intent intent = new Intent(this, ListOptionsActivity.class);
        intent.putExtra(BundleHelper.KEY.getValue(), BundleHelper.CANCEL_CODE.getValue());
        startActivityForResult(intent, RequestCode.CANCEL_STOP);
    }

    /**
     * The injected task instance is configured with every pending stop and the code, and its
     * result goes to onCancelAllStopsResult.
     */
    private void cancelAllStops(int cancelCodeID) {
        cancelStopsTask.setStopsToCancel(stopService.getPendingStops());
        cancelStopsTask.setCancelCodeID(cancelCodeID);
        cancelStopsTask.setResultListener(onCancelAllStopsResult);
        cancelStopsTask.execute();
    }

    /**
     * No destination and a destination without coordinates each show their own toast; read
     * failures are only logged.
     */
    private void openNavigator() {
        try {
            Location destinationLocation = routeService.getDestinationLocation();

            if (destinationLocation == null) {
                toastManager.showLong(i18N.get("route.no.destination"));
            } else if (destinationLocation.hasCoordinates()) {
                NavigationHelper.openNavigationFromStopMap(this,
                        destinationLocation.getLatitude(), destinationLocation.getLongitude());
            } else {
                toastManager.showLong(i18N.get("stop.not.geolocation"));
            }
        } catch (MonetException e) {
            logger.e("Error refreshing location", e);
        }
    }

    /**
     * A checkpoint already in progress reopens the matching load or unload screen. Otherwise
     * pending orders are refreshed for order-level detail and a new checkpoint starts through
     * execAction and RouteTask, which calls back here once it exists.
     */
    private void showCheckpointActivity(RouteAction loadAction) {
        if (checkpointService.hasCheckpointInProgress()) {
            Intent intent;
            if (loadAction == RouteAction.START_LOAD) {
                intent = new Intent(this, CheckpointLoadActivity.class);
            } else {
                intent = new Intent(this, CheckpointUnloadActivity.class);
            }
            startActivity(intent);
        } else {
            if (CheckpointUtil.isOrderLevelDetail()) {
                orderService.updatePendingOrders();
            }
            execAction(loadAction);
        }
    }

    protected void showBulkArriveList() {
        Intent intent = new Intent(this, ListBulkArriveStopsActivity.class);
        startActivity(intent);
    }

    private void showRouteMap() {
        Intent intent = new Intent(this, MapRouteActivity.class);
        startActivity(intent);
    }

    /**
     * The refresh is posted to the UI thread because views and the menu may only be touched there.
     */
    @Override
    public void onStopChanged(String changedStopKey) {
        super.onStopChanged(changedStopKey);
        runOnUiThread(() -> {
            fillResources();
            invalidateOptionsMenu();
        });
    }

    /**
     * The loaded route's id is the default history id for route surveys.
     */
    @Override
    protected Integer getSurveyObjectIdToHistory() {
        return routeService.getLoadedRouteColumns("id").getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1037: survey request, 2011: surveys answered
        if (requestCode == RequestCode.SURVEY
                && resultCode == ResultCode.SURVEY_ANSWERED) {
            // START_DUTY is turned back into START and the on-duty survey marked answered, so the
            // re-run goes on to the route task.
            if (lastRouteAction == RouteAction.START_DUTY) {
                lastRouteAction = RouteAction.START;
                isOnDutySurveyAnswered = true;
            }
            execAction(lastRouteAction);
        } else {
            // Other results only act on RESULT_OK, and only this branch forwards to the base
            // activity.
            if (resultCode == RESULT_OK) {
                if (requestCode == RequestCode.ROUTE_START_REASON_LIST) {
                    routeDelayService.sendRouteDelay(routeDelayService.getTempRouteDelay());
                    execAction(RouteAction.START);
                }

                if (requestCode == RequestCode.ROUTE_END_REASON_LIST) {
                    routeDelayService.sendRouteDelay(routeDelayService.getTempRouteDelay());
                    execAction(RouteAction.COMPLETE);
                }

                if (requestCode == RequestCode.CANCEL_STOP) {
                    // A missing id extra falls back to 0.
                    int cancelCodeID = data.getIntExtra(BundleHelper.ID.getValue(), 0);
                    cancelAllStops(cancelCodeID);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Leaving the screen closes the end-duty progress dialog and interrupts a running route step.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dialogUtil.safeDismissDialog(this, endDutyProgressDialog);
        if (routeTask != null && routeTask.getStatus() == AsyncTask.Status.RUNNING) {
            routeTask.cancel(true);
        }
    }

    /**
     * Refreshes the data and menu, then shows the message, all on the UI thread.
     */
    @Override
    public void navigateToRouteSummaryActivity(String message) {
        runOnUiThread(() -> {
            fillResources();
            invalidateOptionsMenu();
            showAlertDialogWithMessage(message);
        });
    }

    /**
     * Stores the flag on the loaded route; onResume reads it to decide whether helper HOS needs
     * checking.
     */
    private void updateValidateHOSFromHelpersOnStartRoute(boolean validateHOSFromHelpersOnStartRoute) throws MonetException {
        Route loadedRoute = routeService.getLoadedRoute();
        loadedRoute.setValidateHOSFromHelpersOnStartRoute(validateHOSFromHelpersOnStartRoute);
        routeService.update(loadedRoute);
    }

    /**
     * START_DUTY and END_DUTY only select HOS surveys; RouteTask has no branch for them.
     */
    public enum RouteAction {START, DEPART_ORIGIN, ARRIVE_DESTINATION, COMPLETE, START_LOAD, START_UNLOAD, START_DUTY, END_DUTY}

    /**
     * Captures the helper ids at creation so a later click ends duty for exactly those helpers.
     */
    private class EndDutyListener implements DialogInterface.OnClickListener {

        private List<Integer> helperIds;

        public EndDutyListener(List<Integer> helperIds) {
            this.helperIds = helperIds;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            getSyncEndDutyCoordinates(helperIds);
        }

    }

    /**
     * Runs one RouteAction per execution off the UI thread; progress strings update the dialog and
     * onPostExecute acts on the result or the stored error.
     */
    private class RouteTask extends AsyncTask<RouteAction, String, Boolean> {

        /**
         * Cancelling the progress dialog interrupts the task and drops the activity's reference so
         * onStop does not cancel it again.
         */
        private final DialogInterface.OnCancelListener onCancelRouteTask = dialogInterface -> {
            cancel(true);
            routeTask = null;
        };
        private ProgressDialog dialog;
        private RouteAction routeAction;
        private MonetException error;

        @Override
        protected void onPreExecute() {
            dialog = dialogUtil.getProgressDialogBuilder()
                    .show(WelcomeRouteActivity.this, null, i18N.get("welcome.processing"), true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(onCancelRouteTask);
        }

        @Override
        protected Boolean doInBackground(RouteAction... params) {
            // Only the first parameter is used.
            routeAction = params[0];

            try {
                switch (routeAction) {
                    case START:
                        // Order matters: the route starts, HOS may start, services start, and
                        // finally the route flag is set so helper HOS validation runs afterwards.
                        routeService.startRoute();
                        startHosOnStartRouteIfEnabled();
                        androidServiceProvider.startServices();
                        updateValidateHOSFromHelpersOnStartRoute(true);
                        break;
                    case DEPART_ORIGIN:
                        routeService.departOrigin();
                        androidServiceProvider.startServices();
                        break;
                    case ARRIVE_DESTINATION:
                        // The queue is flushed first, with a listener reporting each remaining
                        // count; arrival is sent only when every request went out, and in either
                        // case the step reports true.
                        publishProgress(i18N.get("queue.sending"));

                        queueService.setNumberOfRequestsListener(number -> publishProgress(i18N.get("number.requests.sending", number)));

                        if (queueService.sendAllQueue()) {
                            queueService.setNumberOfRequestsListener(null);
                            publishProgress(i18N.get("route.arriving.destination"));
                            routeService.arriveDestination();
                        }
                        break;
                    // Returns true only when the queue is flushed and completeRoute succeeds; the
                    // destination is arrived first when the last stop is the destination, and
                    // services stop only on success.
                    case COMPLETE:
                        publishProgress(i18N.get("queue.sending"));

                        queueService.setNumberOfRequestsListener(number -> publishProgress(i18N.get("number.requests.sending", number)));

                        if (queueService.sendAllQueue()) {
                            queueService.setNumberOfRequestsListener(null);
                            if (routeService.isLastStopDestination()) {
                                routeService.arriveDestination();
                            }
                            publishProgress(i18N.get("route.finalizing"));

                            if (routeService.completeRoute()) {
                                androidServiceProvider.stopServices();
                                return true;
                            }
                            return false;
                        }
                        return false;
                    case START_LOAD:
                        // Earlier line-item quantities are deleted before a new checkpoint starts;
                        // on success the checkpoint screen opens because one is now in progress.
                        lineItemQuantityService.deleteAll();
                        publishProgress(i18N.get("checkpoint.start.load"));
                        if (checkpointService.startCheckpoint(CheckpointType.LOAD, Session.getSession().getRoute().getId())) {
                            showCheckpointActivity(RouteAction.START_LOAD);
                        }
                        break;
                    case START_UNLOAD:
                        lineItemQuantityService.deleteAll();
                        publishProgress(i18N.get("checkpoint.start.unload"));
                        if (checkpointService.startCheckpoint(CheckpointType.UNLOAD, Session.getSession().getRoute().getId())) {
                            showCheckpointActivity(RouteAction.START_UNLOAD);
                        }
                        break;
                    default:
                        return false;
                }
            } catch (MonetException e) {
                // Any MonetException restarts DaemonService, is logged, and is kept for
                // onPostExecute, which shows it instead of the result.
                DaemonService.start(WelcomeRouteActivity.this);
                logger.e("", e);
                error = e;
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String msg = values[0];

            // Empty messages are ignored so the dialog keeps its last text.
            if (!StringUtil.isEmpty(msg)) {
                dialog.setMessage(msg);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialogUtil.safeDismissDialog(WelcomeRouteActivity.this, this.dialog);

            // A deleted route gets its own notice that logs out; any other error shows a generic
            // error dialog.
            if (error != null) {
                if (error instanceof EntityNotFoundException) {
                    informDeletedRoute();
                } else {
                    dialogUtil.getErrorDialogBuilder().show(WelcomeRouteActivity.this, i18N.get("aldaRia.label"), null, error);
                }
            } else {
                if (result) {
                    // With finish-HOS-on-complete the HOS is deleted and the session logged out;
                    // without the end-journey question route data is cleaned and the screen
                    // closes; otherwise the driver is asked whether to end duty.
                    if (RouteAction.COMPLETE.equals(routeAction)) {
                        Configuration configuration = Session.getSession().getConfiguration();
                        if (configurationService.getFinishHosOnCompleteRouteFromSession()) {
                            logger.w("HOSInferredByServer", "Off Duty");
                            hoursOfServiceService.deleteHos();
                            loginService.logoutAndCleanRouteData();
                            finish();
                            return;
                        } else if (!configuration.getAskEndJourneyInCompleteRoute()) {
                            loginService.cleanRouteData();
                            finish();
                            return;
                        }

                        // Helper ids are read before cleanRouteData runs and are then handed to
                        // EndDutyListener.
                        List<Integer> helperIds = helperService.getHelperIds();
                        loginService.cleanRouteData();

                        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("route.end.duty"),
                                WelcomeRouteActivity.this, new EndDutyListener(helperIds), i18N.get("general.yes"), closeRouteListener, i18N.get("general.no"));

                    } else if (RouteAction.START.equals(routeAction)) {
                        // After START succeeds helper HOS is validated, now with the route flag
                        // set to true.
                        hosFromHelpersValidator.validate();
                    }
                    invalidateOptionsMenu();
                }
                afterExecAction();
            }
        }
    }
}
