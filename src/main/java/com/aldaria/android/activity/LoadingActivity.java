/*
 * Runs the loading screen that ends with a route stored on the device, or with a cancel or
 * not-found result for the caller. It fetches the driver's routes and picks one, either directly,
 * through a list screen, or by confirming one that has already started. It then checks helper
 * conflicts and makes sure the current driver and equipment are assigned to the route before
 * downloading it. Each network step is an RxJava observable whose success callback starts the next
 * step, while updateStepFromLoadRoute shows the step's text. Fields such as routeByAssignment,
 * routeStarted, smartTrackRouteToCreate and the two flags carry state between these asynchronous
 * steps. With no routes, a smart-track driver gets a new route built from the device location
 * instead.
 */
package com.aldaria.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListRouteActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.provider.AndroidServiceProvider;
import com.aldaria.android.rx.Rx;
import com.aldaria.android.task.DownloadRouteAsync;
import com.aldaria.android.task.I18NResourceTask;
import com.aldaria.android.task.listener.DialogActivityAdapter;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.RouteAssignmentStatus;
import com.aldaria.driver.core.domain.RouteEquipmentAssignment;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.dto.RouteDriverAssignment;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.listener.BaseLocationTimeoutListener;
import com.aldaria.driver.core.service.CancelCodeService;
import com.aldaria.driver.core.service.CheckpointService;
import com.aldaria.driver.core.service.DelayTypeService;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.MobileDeviceService;
import com.aldaria.driver.core.service.ReasonCodeService;
import com.aldaria.driver.core.service.RouteDriverAssignmentService;
import com.aldaria.driver.core.service.RouteEquipmentAssignmentService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.UndeliverableCodeService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

/**
 * The activity hands its caller one of ROUTE_SAVED, ROUTE_NOT_FOUND or RESULT_CANCELED through
 * setResult; the icon and text views below come from this layout.
 */
@ContentView(R.layout.loading)
public class LoadingActivity extends BaseActivity {

    /**
     * Used only after a route download completes, to start the route/stop and ETA synchronization
     * services.
     */
    @Inject
    AndroidServiceProvider androidServiceProvider;
    @Inject
    CheckpointService checkpointService;
    @Inject
    DelayTypeService delayTypeService;
    @Inject
    CancelCodeService cancelCodeService;
    @Inject
    ReasonCodeService reasonCodeService;
    @Inject
    UndeliverableCodeService undeliverableCodeService;
    @Inject
    MobileDeviceService mobileDeviceService;
    @Inject
    RouteService routeService;
    @Inject
    EquipmentService equipmentService;
    @Inject
    RouteEquipmentAssignmentService routeEquipmentAssignmentService;
    @Inject
    RouteDriverAssignmentService routeDriverAssignmentService;
    /**
     * Supplies both the timed location request and the most recent known location used when a
     * smart-track route is created.
     */
    @Inject
    NativeLocationHelper locationHelper;
    @Inject
    DateUtil dateUtil;
    /**
     * Its download observable emits i18n step keys, which loadRoute passes straight to
     * updateStepFromLoadRoute.
     */
    @Inject
    DownloadRouteAsync downloadRouteAsync;
    @InjectResource(R.anim.loading)
    Animation loading;
    @InjectView(R.id.icon)
    RelativeLayout loadImage;
    @InjectView(R.id.text)
    TextView loadingText;

    /**
     * Held in a field so onDestroy can cancel a location request that is still waiting, and no fix
     * or timeout arrives after the activity is gone.
     */
    private BaseLocationTimeoutListener createSmartTrackRouteLocationListener;
    /**
     * First started route found in the fetched list; kept so the confirm dialog's listener can
     * continue with it later.
     */
    private Route routeStarted;
    /**
     * Route under assignment checks. The assign and override methods read this field instead of
     * taking a parameter, so validateRouteAssignments must set it before any assignment dialog can
     * call them.
     */
    private Route routeByAssignment;

    /**
     * Set only by createRouteAction, so hours of service are started only for a route created on
     * this screen, not for a downloaded existing one.
     */
    private boolean routeSmartTrack = false;
    /**
     * One-shot flag: set after surveys are fetched, then consumed and cleared by the next
     * downloadRouteSurvey call, which then skips the fetch.
     */
    private boolean wasLoadedSurvey = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the first step text as soon as the injected views exist.
        setResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending location request so a late fix cannot start route creation and a
        // timeout cannot open a dialog on a destroyed activity.
        cancelLocationTask();
    }

    private void cancelLocationTask() {
        if (createSmartTrackRouteLocationListener != null) {
            createSmartTrackRouteLocationListener.cancel();
        }
    }

    private void setResources() {
        loadingText.setText(i18N.get("loading.retrieving.routes"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts here, after onCreate has set the views and text, so the first step update
        // has a view to write to.
        listRoutes();
    }

    /**
     * Constant answers to BaseActivity's survey hooks, used in place of a domain object.
     */
    @Override
    protected Object getSurveyObjectToMatch() {
        return true;
    }

    @Override
    protected Integer getSurveyObjectIdToHistory() {
        return 100000;
    }

    /**
     * Fetches routes from the network and sorts them with routeService.compareRoutesByDate before
     * onSuccessListRoute sees them. Errors go to treatException. The completion callback is
     * dialogActivityAdapter.dismissDialog, which does nothing.
     */
    private void listRoutes() {
        updateStepFromLoadRoute("loading.retrieving.routes");

        Observable<List<Route>> observable = AndroidObservable.bindActivity(this, routeService.retrieveRoutesFromNetwork());
        Observable<List<Route>> map = observable.map(routes -> {
            // Sorts the emitted list in place, so checkIfExistRouteStarted later picks the first
            // started route in date order.
            Collections.sort(routes, routeService::compareRoutesByDate);
            return routes;
        });
        Subscription subscription = map.subscribe(this::onSuccessListRoute, e -> treatException(e), dialogActivityAdapter::dismissDialog);

        // Stored with the screen's other subscriptions in compositeSubscription.
        compositeSubscription.add(subscription);
    }

    /**
     * Picks the next step by list size. A null or empty list goes to routeNotFound. Exactly one
     * route goes straight to the helper checks. With several, a started route is offered for
     * confirmation, and otherwise the user chooses from ListRouteActivity. Example: three routes
     * where only the second has an actual start lead to the confirm dialog for the second.
     */
    final void onSuccessListRoute(List<Route> routes) {
        if (CollectionUtil.isEmpty(routes)) {
            routeNotFound();
        } else if (routes.size() > 1) {
            routeStarted = checkIfExistRouteStarted(routes);

            if (routeStarted == null) {
                openListRouteToSelect(routes);
            } else {
                // Builds "key - description / date", dropping the description part when it is
                // null; for example, key R12 with description North gives "R12 - North / "
                // followed by the formatted date.
                StringBuffer routeInfo = new StringBuffer();
                routeInfo.append(routeStarted.getKey()).append(" - ");
                if (routeStarted.getDescription() != null) {
                    routeInfo.append(routeStarted.getDescription()).append(" / ");
                }
                routeInfo.append(dateUtil.getFormattedDate(routeStarted.getDate(),
                        Session.getSession().getI18nLocale().getDateFormat()));
                String pattern = dateUtil.getFormattedDate(routeStarted.getDate(), Session.getSession().getI18nLocale().getDateFormat());

                // Every %s in the localized message is replaced by routeInfo. OK runs
                // onClickRouteAlreadyStarted, which continues the checks with routeStarted.
                dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"),
                        i18N.get("Route.sureLoadAlreadyStartedRoute").replace("%s", routeInfo), i18N.get("general.button.ok"), this, onClickRouteAlreadyStarted);
            }

        } else {
            validateDriverAlreadyAssignedAsHelperToAnyRouteInProgress(routes.get(0));
        }
    }

    /**
     * Linear scan returning the first route with a non-null actual start, or null when none has
     * started.
     */
    private Route checkIfExistRouteStarted(List<Route> routes) {
        Route route = null;
        for (Route r : routes) {
            if (r.getActualStart() != null) {
                route = r;
                break;
            }
        }
        return route;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset first so the animation restarts from its beginning on every resume and then
        // repeats until the activity leaves.
        loading.reset();
        loading.setRepeatCount(Animation.INFINITE);
        loadImage.startAnimation(loading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled child result cancels this screen too, whatever the request code. An OK result
        // is acted on only when it comes from the route list.
        if (RESULT_CANCELED == resultCode) {
            logger.d("There was an unexpected action during load route.");
            setResult(RESULT_CANCELED);
            finish();
        } else if (RESULT_OK == resultCode && requestCode == RequestCode.ROUTE_LIST) {
            loadSelectedRoute(data);
        }
    }

    /**
     * Final step of a successful load. It logs the device, starts fetching locale resources, and
     * returns ROUTE_SAVED to the caller.
     */
    final void finishLoadRoute() {
        logDevice();
        downloadResources();
        setResult(ResultCode.ROUTE_SAVED);
        finish();
    }

    private void logDevice() {
        mobileDeviceService.logDevice();
    }

    private void downloadResources() {
        I18NLocale locale = Session.getSession().getI18nLocale();
        // Without a session locale there is nothing to fetch. The task is injected before execute
        // so its own dependencies are set.
        if (locale != null) {
            I18NResourceTask resourceTask = new I18NResourceTask();
            inject(resourceTask);
            resourceTask.execute(locale);
        }
    }

    /**
     * Looks up the chosen id among the routes saved by openListRouteToSelect. Missing extras or no
     * matching id leave the screen waiting with nothing started. Bundle.getInt returns 0 for a
     * missing key, so such a result can match only a route whose id is 0.
     */
    private void loadSelectedRoute(Intent data) {
        Bundle extras = data.getExtras();

        if (extras != null) {
            int routeID = extras.getInt(BundleHelper.ROUTE_ID.getValue());
            for (Route route : routeService.getTempRoutes()) {
                if (route.getId().intValue() == routeID) {
                    validateDriverAlreadyAssignedAsHelperToAnyRouteInProgress(route);
                    break;
                }
            }
        }
    }

    private void openListRouteToSelect(List<Route> routes) {
        // The list is kept in routeService so that ListRouteActivity and loadSelectedRoute read
        // the same routes.
        routeService.setTempRoutes(routes);

        Intent intent = new Intent(this, ListRouteActivity.class);
        startActivityForResult(intent, RequestCode.ROUTE_LIST);
    }

    private void routeNotFound() {
        // Drivers that are not smart-track simply report ROUTE_NOT_FOUND. Smart-track drivers go
        // on to acquire a location and create a route.
        if (!driverService.isDriverSmartTrack()) {
            setResult(ResultCode.ROUTE_NOT_FOUND);
            finish();
        } else {
            getRouteCoordinates();
        }
    }

    /**
     * Creates a route on the server from smartTrackRouteToCreate, which must be set beforehand
     * (attemptCreateSmartTrackRouteWithLastKnowLocation does this), then downloads it through
     * loadRoute like any fetched route.
     */
    @Override
    protected void createRouteAction() {
        updateStepFromLoadRoute("route.creating");
        // Set before the request so that startHosOnStartRouteIfEnabled later sees this route as
        // one created here.
        routeSmartTrack = true;
        Observable<Route> observable = AndroidObservable.bindActivity(this, routeService.createSmartTrackRoute(smartTrackRouteToCreate));
        Subscription subscription = observable.subscribe(this::loadRoute, e -> treatException(e));
        compositeSubscription.add(subscription);
    }

    /**
     * Returns true only for a MonetException. That case shows an error dialog unless the activity
     * is finishing; the text is localized when the resource id is in knownResources and otherwise
     * comes from the exception. The dialog's button cancels the screen. Other throwables are
     * reported to Crashlytics and logged with no dialog, so the screen stays open. A null argument
     * is only logged.
     */
    private boolean treatException(Throwable exception) {
        boolean shownError = false;

        if (exception == null) {
            logger.e("Method \"treatException\" called with exception = \"null\".");
        } else if (exception instanceof MonetException) {
            if (!isFinishing()) {
                MonetException monetException = (MonetException) exception;
                boolean hasErrorResource = monetException.getResourceID() != null;

                if (hasErrorResource && knownResources.contains(monetException.getResourceID())) {
                    dialogUtil.getErrorDialogBuilder().show(this, null, i18N.get(monetException.getResourceID()), null, onClickErrorDialog);
                } else {
                    dialogUtil.getErrorDialogBuilder().show(this, null, null, (MonetException) exception, onClickErrorDialog);
                }

                if (hasErrorResource) {
                    logger.e("Exception with resource id: " + monetException.getResourceID());
                }

                logger.e("", exception);
            }
            shownError = true;
        } else {
            Crashlytics.logException(exception);
            logger.e("Exception is not monet exception");
        }

        return shownError;
    }

    /**
     * Downloads the route and shows each emitted step key. A failure is wrapped as a
     * MonetException, shown, and followed by deleting the local route data. On completion it
     * starts the HOS step and then both sync services; these services start as soon as the HOS
     * observable is subscribed, without waiting for it to finish.
     */
    final void loadRoute(Route route) {

        Observable<String> observable = AndroidObservable.bindActivity(this, downloadRouteAsync.downloadRoute(route.getId()));

        Subscription subscription = observable.subscribe(this::updateStepFromLoadRoute,
                (e) -> treatExceptionAndUnloadRoute(MonetException.wrap(e)), () -> {
                    downloadHosDefaultIfSmartTrack();
                    androidServiceProvider.startRouteAndStopSynchronizationService();
                    androidServiceProvider.startEtaStopSynchronizationService();
                });

        compositeSubscription.add(subscription);
    }

    /**
     * Runs the runnable once for each item the survey fetch emits, then sets the flag. Example:
     * smart-track creation calls this before creating the route (fetch, flag set), and again after
     * the download, where the flag makes it skip the fetch and clear the flag.
     */
    final void downloadRouteSurvey(Runnable runnable) {
        if (wasLoadedSurvey) {
            wasLoadedSurvey = false;
            runnable.run();
        } else {
            updateStepFromLoadRoute("loading.surveys");
            Observable<Object> observable = AndroidObservable.bindActivity(this, surveyService.retrieveAndSaveRouteSurveys());
            Subscription subscription = observable.subscribe(ignored -> {
                        runnable.run();
                        wasLoadedSurvey = true;
                    },
                    e -> treatException(e));
            compositeSubscription.add(subscription);
        }
    }

    /**
     * Chain after download: the HOS check, then surveys, then finishLoadRoute. Any error stops the
     * chain inside treatException.
     */
    private void downloadHosDefaultIfSmartTrack() {
        updateStepFromLoadRoute("load.route.validate.hos");
        Observable<Object> observable = AndroidObservable.bindActivity(this, downloadHosIfConfigurationStartHosOnStartRouteIsEnabledAndDriverIsSmartTrack());
        Subscription subscription = observable.subscribe(ignored -> downloadRouteSurvey(this::finishLoadRoute), e -> treatException(e));
        compositeSubscription.add(subscription);
    }

    /**
     * Wraps the HOS check in an observable scheduled by Rx.applySchedulers. It emits a single null
     * as a "done" signal and then completes; a MonetException from the check is passed to onError.
     */
    public Observable<Object> downloadHosIfConfigurationStartHosOnStartRouteIsEnabledAndDriverIsSmartTrack() {
        return Observable.create(subscriber -> {
            try {
                if (Session.getSession().getDriver().getSmartTrack()) {
                    startHosOnStartRouteIfEnabled();
                }
                subscriber.onNext(null);
            } catch (MonetException e) {
                subscriber.onError(e);
            }

            subscriber.onCompleted();
        }).compose(Rx.applySchedulers());
    }

    private void startHosOnStartRouteIfEnabled() throws MonetException {
        // All three must hold: the configuration enables HOS on route start, the route was created
        // on this screen, and no HOS is current. The server status is fetched, reminders are
        // scheduled, and only then is the HOS stored locally.
        if (routeService.validateStartHosOnStartRoute() && routeSmartTrack &&
                hoursOfServiceService.getCurrentHoursOfService() == null) {

            HoursOfService hos = hoursOfServiceService.getStatus(Session.getSession().getDriver());
            validateAndStartHoursRemaining(hos.getHoursOfServiceType());
            hoursOfServiceService.insertHOS(hos);
        }
    }

    private void validateAndStartHoursRemaining(HoursOfServiceType hoursType) {
        // If either threshold is positive, both the break and the lunch reminders are scheduled
        // with a zero value; for example, lunch 30 and break 0 still schedules both.
        if (hoursType.getLunchTimeThresholdMinutes() > 0 || hoursType.getBreakTimeThresholdMinutes() > 0) {
            HoursRemainingUtil.schedule(hoursType, i18N, this, "hoursRemainingBreakFlag", 0L);
            HoursRemainingUtil.schedule(hoursType, i18N, this, "hoursRemainingLunchFlag", 0L);
        }
    }

    private void treatExceptionAndUnloadRoute(MonetException e) {
        treatException(e);
        // Deletes the partly downloaded data so a failed load leaves no route behind.
        undoLoadRoute();
    }

    /**
     * The resource is an i18n key. The update is posted to the UI thread because it is called from
     * observable callbacks and the location listener as well as from the main thread.
     */
    final void updateStepFromLoadRoute(String resource) {
        this.runOnUiThread(() -> {
            LoadingActivity.this.loadingText.setText(i18N.get(resource));
        });
    }

    /**
     * First helper check: is the current driver a helper on any route in progress? If so, an error
     * dialog is shown; if not, the check against the chosen route follows. A failure shows the
     * exception message instead.
     */
    private void validateDriverAlreadyAssignedAsHelperToAnyRouteInProgress(Route route) {
        int currentDriverId = driverService.getCurrentDriver().getId();

        Observable<Boolean> driverAlreadyAssignedAsHelperToAnyRouteInProgressObservable = driverService.isDriverAlreadyAssignedAsHelperToAnyRouteInProgress(currentDriverId, route.getId());

        driverAlreadyAssignedAsHelperToAnyRouteInProgressObservable.subscribe(isDriverAssignedAsHelperToAnyRoute -> {
                    if (isDriverAssignedAsHelperToAnyRoute) {
                        showDriverAssignmentToRouteErrorDialog(null,
                                i18N.get("route.driver.assignment.as.helper.to.any.route.error"));
                    } else {
                        validateDriverAlreadyAssignedAsHelperToCurrentRoute(route, currentDriverId);
                    }
                },
                e -> showDriverAssignmentToRouteErrorDialog(e, ""));
    }

    /**
     * When an exception is given, its message replaces the message argument. The dialog cannot be
     * dismissed by cancelling; its button runs onClickErrorDialog, which cancels the screen.
     */
    private AlertDialog showDriverAssignmentToRouteErrorDialog(Throwable e, String message) {
        if (e != null) {
            logger.e("showDriverAssignmentToRouteErrorDialog", e);
            message = e.getMessage();
        }
        return dialogBuilder.alert()
                .context(this)
                .cancelable(false)
                .message(message)
                .positiveButtonListener(onClickErrorDialog)
                .build();
    }

    /**
     * Second helper check, for the chosen route itself. Only when it passes do the driver and
     * equipment assignment checks run.
     */
    private void validateDriverAlreadyAssignedAsHelperToCurrentRoute(Route route, Integer currentDriverId) {
        Observable<Boolean> driverAlreadyAssignedAsHelperToCurrentRouteObservable = driverService.isDriverAlreadyAssignedAsHelperToCurrentRoute(currentDriverId, route.getId());

        driverAlreadyAssignedAsHelperToCurrentRouteObservable.subscribe(isDriverAssignedAsHelperToRoute -> {
                    if (isDriverAssignedAsHelperToRoute) {
                        showDriverAssignmentToRouteErrorDialog(null,
                                i18N.get("route.driver.assignment.as.helper.to.route.error"));
                    } else {
                        validateRouteAssignments(route);
                    }
                },
                e -> showDriverAssignmentToRouteErrorDialog(e, ""));
    }

    /**
     * Each of the driver and equipment checks yields UNASSIGNED, ASSIGNED_TO_SELF or
     * ASSIGNED_TO_OTHER. The combined cases are tested before the single ones, so both unassigned
     * gets one bind-both dialog rather than two. Example: driver ASSIGNED_TO_SELF and equipment
     * UNASSIGNED falls through to showBindEquipmentDialog. Only when both are ASSIGNED_TO_SELF is
     * the route loaded without a dialog.
     */
    private void validateRouteAssignments(Route route) {
        routeByAssignment = route;
        int currentEquipmentId = equipmentService.getCurrentEquipment().getId();
        int currentDriverId = driverService.getCurrentDriver().getId();
        RouteAssignmentStatus driverValidation = validateDriverAssignedToRoute(route, currentDriverId);
        RouteAssignmentStatus equipmentValidation = validateEquipmentAssignedToRoute(route, currentEquipmentId);

        if (driverValidation == RouteAssignmentStatus.UNASSIGNED && equipmentValidation == RouteAssignmentStatus.UNASSIGNED) {
            showBindDriverAndEquipmentDialog(route);
        } else if (driverValidation == RouteAssignmentStatus.ASSIGNED_TO_OTHER && equipmentValidation == RouteAssignmentStatus.ASSIGNED_TO_OTHER) {
            showOverrideDriverAndEquipmentAndAssignDriverAndEquipment(route);
        } else if (driverValidation == RouteAssignmentStatus.ASSIGNED_TO_OTHER && equipmentValidation == RouteAssignmentStatus.UNASSIGNED) {
            showOverrideDriverAndAssignEquipmentDialog(route);
        } else if (driverValidation == RouteAssignmentStatus.UNASSIGNED && equipmentValidation == RouteAssignmentStatus.ASSIGNED_TO_OTHER) {
            showOverrideEquipmentAndAssignDriverDialog(route);
        } else if (driverValidation == RouteAssignmentStatus.UNASSIGNED) {
            showBindDriverDialog(route);
        } else if (driverValidation == RouteAssignmentStatus.ASSIGNED_TO_OTHER) {
            showOverrideRouteAssignmentToDriverDialog(route);
        } else if (equipmentValidation == RouteAssignmentStatus.UNASSIGNED) {
            showBindEquipmentDialog(route);
        } else if (equipmentValidation == RouteAssignmentStatus.ASSIGNED_TO_OTHER) {
            showOverrideRouteAssignmentToEquipmentDialog(route);
        } else {
            loadRoute(route);
        }
    }

    /**
     * The assignment dialogs all share the route message and the cancel listener and differ only
     * in the confirm listener. This one confirms removing the route's driver assignments and then
     * assigning the current driver.
     */
    private void showOverrideRouteAssignmentToDriverDialog(Route route) {
        dialogUtil.getErrorDialogBuilder().show(this,
                i18N.get("aldaRia.label"),
                generateBindRouteMessage(route),
                i18N.get("general.button.ok"),
                null,
                onClickOverrideAssignDriverToRoute,
                onClickCancelAssignment);
    }

    /**
     * Confirming removes the route's equipment assignments and then assigns the current equipment.
     */
    private void showOverrideRouteAssignmentToEquipmentDialog(Route route) {
        dialogUtil.getErrorDialogBuilder().show(this,
                i18N.get("aldaRia.label"),
                generateBindRouteMessage(route),
                i18N.get("general.button.ok"),
                null,
                onClickOverrideAssignEquipmentToRoute,
                onClickCancelAssignment);
    }

    /**
     * Skipped while finishing, so no dialog is attached to a closing activity.
     */
    private void showBindDriverDialog(Route route) {
        if (!isFinishing()) {
            dialogUtil.getErrorDialogBuilder().show(this,
                    i18N.get("aldaRia.label"),
                    generateBindRouteMessage(route),
                    i18N.get("general.button.ok"),
                    null,
                    onClickAssignDriverToRoute,
                    onClickCancelAssignment);
        }
    }

    /**
     * Confirming assigns the current driver and then the current equipment, with no removals.
     */
    private void showBindDriverAndEquipmentDialog(Route route) {
        if (!isFinishing()) {
            dialogUtil.getErrorDialogBuilder().show(this,
                    i18N.get("aldaRia.label"),
                    generateBindRouteMessage(route),
                    i18N.get("general.button.ok"),
                    null,
                    onClickAssignDriverAndEquipmentToRoute,
                    onClickCancelAssignment);
        }
    }

    /**
     * Confirming removes the other drivers, then assigns the current driver and equipment.
     */
    private void showOverrideDriverAndAssignEquipmentDialog(Route route) {
        if (!isFinishing()) {
            dialogUtil.getErrorDialogBuilder().show(this,
                    i18N.get("aldaRia.label"),
                    generateBindRouteMessage(route),
                    i18N.get("general.button.ok"),
                    null,
                    onClickOverrideDriverAndAssignEquipmentToRoute,
                    onClickCancelAssignment);
        }
    }

    /**
     * Confirming removes both the other drivers and the other equipment, then assigns both.
     */
    private void showOverrideDriverAndEquipmentAndAssignDriverAndEquipment(Route route) {
        if (!isFinishing()) {
            dialogUtil.getErrorDialogBuilder().show(this,
                    i18N.get("aldaRia.label"),
                    generateBindRouteMessage(route),
                    i18N.get("general.button.ok"),
                    null,
                    onClickOverrideDriverAndEquipmentAndAssignDriverAndEquipmentToRoute,
                    onClickCancelAssignment);
        }
    }

    /**
     * Confirming removes the other equipment, then assigns the current driver and equipment.
     */
    private void showOverrideEquipmentAndAssignDriverDialog(Route route) {
        if (!isFinishing()) {
            dialogUtil.getErrorDialogBuilder().show(this,
                    i18N.get("aldaRia.label"),
                    generateBindRouteMessage(route),
                    i18N.get("general.button.ok"),
                    null,
                    onClickOverrideEquipmentAndAssignDriverToRoute,
                    onClickCancelAssignment);
        }
    }

    /**
     * Confirming only adds the current equipment, since the driver is already assigned to this
     * route.
     */
    private void showBindEquipmentDialog(Route route) {
        if (!isFinishing()) {
            dialogUtil.getErrorDialogBuilder().show(this,
                    i18N.get("aldaRia.label"),
                    generateBindRouteMessage(route),
                    i18N.get("general.button.ok"),
                    null,
                    onClickAssignEquipmentToRoute,
                    onClickCancelAssignment);
        }
    }

    /**
     * A null or empty assignment collection means UNASSIGNED. Any assignment whose equipment id
     * equals the current one means ASSIGNED_TO_SELF, even if others are present; otherwise the
     * result is ASSIGNED_TO_OTHER.
     */
    private RouteAssignmentStatus validateEquipmentAssignedToRoute(Route route, int currentEquipmentId) {
        Collection<RouteEquipmentAssignment> routeEquipmentAssignments = route.getEquipmentAssignments();

        if (CollectionUtil.isEmpty(routeEquipmentAssignments)) {
            return RouteAssignmentStatus.UNASSIGNED;
        }

        for (RouteEquipmentAssignment routeEquipmentAssignment : route.getEquipmentAssignments()) {
            Equipment equipment = routeEquipmentAssignment.getEquipment();
            if (equipment.getId() == currentEquipmentId) {
                return RouteAssignmentStatus.ASSIGNED_TO_SELF;
            }
        }
        return RouteAssignmentStatus.ASSIGNED_TO_OTHER;
    }

    /**
     * Same rule as for equipment, with the id compared through equals against the boxed current
     * driver id.
     */
    private RouteAssignmentStatus validateDriverAssignedToRoute(Route route, int currentDriverId) {
        Collection<RouteDriverAssignment> routeDriverAssignments = route.getDriverAssignments();

        if (CollectionUtil.isEmpty(routeDriverAssignments)) {
            return RouteAssignmentStatus.UNASSIGNED;
        }

        for (RouteDriverAssignment routeDriverAssignment : route.getDriverAssignments()) {
            Driver driver = routeDriverAssignment.getDriver();
            if (driver.getId().equals(currentDriverId)) {
                return RouteAssignmentStatus.ASSIGNED_TO_SELF;
            }
        }
        return RouteAssignmentStatus.ASSIGNED_TO_OTHER;
    }

    /**
     * Writes 0 into a null total stop count on the route itself. The message names the first
     * stop's location only when the stops are non-empty and that stop's location has an id;
     * otherwise it uses the no-stops text with the key and count. The first stop follows the
     * iteration order of getStops.
     */
    private String generateBindRouteMessage(Route route) {
        if (route.getTotalStops() == null) {
            route.setTotalStops(0);
        }

        String bindRouteMessage;
        if (route.getStops() == null || route.getStops().size() == 0) {
            bindRouteMessage = i18N.get("route.assignment.no.stops", (Object) route.getKey(), route.getTotalStops());
        } else {
            List<Stop> stops = new ArrayList<>(route.getStops());
            Stop stop = stops.get(0);
            if (stop.getLocation() != null && stop.getLocation().getId() != null) {
                bindRouteMessage = i18N.get("route.assignment", (Object) route.getKey(), route.getTotalStops(),
                        stops.get(0).getLocation().getDescription());
            } else {
                bindRouteMessage = i18N.get("route.assignment.no.stops", (Object) route.getKey(), route.getTotalStops());
            }
        }

        return bindRouteMessage;
    }

    private void overrideDriverAssignmentsFromRoute() {
        // Copies the assignments before passing them to the removal service. The next step runs
        // from the completion callback, because the removal emits nothing that is used.
        List<RouteDriverAssignment> routeDriverAssignments = new ArrayList<>(routeByAssignment.getDriverAssignments());
        Observable<Object> observable = AndroidObservable.bindActivity(this, routeDriverAssignmentService.removeRouteDriverAssignmentsFromRoute(routeDriverAssignments));
        Subscription subscription = observable.subscribe(ignored -> {
                },
                e -> treatException(e),
                LoadingActivity.this::assignDriverToRoute);
        compositeSubscription.add(subscription);
    }

    private void overrideEquipmentAssignmentsFromRoute() {
        // Same pattern as the driver override, ending in assignEquipmentToRoute instead.
        List<RouteEquipmentAssignment> routeEquipmentAssignments = new ArrayList<>(routeByAssignment.getEquipmentAssignments());
        Observable<Object> observable = AndroidObservable.bindActivity(this, routeEquipmentAssignmentService.removeRouteEquipmentAssignmentsFromRoute(routeEquipmentAssignments));
        Subscription subscription = observable.subscribe(ignored -> {
                },
                e -> treatException(e),
                LoadingActivity.this::assignEquipmentToRoute);
        compositeSubscription.add(subscription);
    }

    /**
     * Assigns the current driver to routeByAssignment, and each emitted item starts loadRoute for
     * that route.
     */
    final void assignDriverToRoute() {
        updateStepFromLoadRoute("loading.assigning.driver");
        RouteDriverAssignment routeDriverAssignment = createRouteDriverAssignment(routeByAssignment);
        Observable<Object> observable = AndroidObservable.bindActivity(this, routeDriverAssignmentService.assignDriverToRoute(routeDriverAssignment));
        Subscription subscription = observable.subscribe(ignored -> loadRoute(routeByAssignment),
                e -> treatException(e));
        compositeSubscription.add(subscription);
    }

    /**
     * Driver first, then equipment from the success callback, then the route load from inside
     * assignEquipmentToRoute.
     */
    final void assignDriverAndEquipmentToRoute() {
        updateStepFromLoadRoute("loading.assigning.driver");
        RouteDriverAssignment routeDriverAssignment = createRouteDriverAssignment(routeByAssignment);
        Observable<Object> observable = AndroidObservable.bindActivity(this, routeDriverAssignmentService.assignDriverToRoute(routeDriverAssignment));
        Subscription subscription = observable.subscribe(ignored -> assignEquipmentToRoute(),
                e -> treatException(e));
        compositeSubscription.add(subscription);
    }

    /**
     * The removal's completion leads to assigning both, because the equipment status was
     * UNASSIGNED.
     */
    private void overrideDriverAndAssignEquipmentToRoute() {
        updateStepFromLoadRoute("loading.assigning.driver");
        List<RouteDriverAssignment> routeDriverAssignments = new ArrayList<>(routeByAssignment.getDriverAssignments());
        Observable<Object> observable = AndroidObservable.bindActivity(this, routeDriverAssignmentService.removeRouteDriverAssignmentsFromRoute(routeDriverAssignments));
        Subscription subscription = observable.subscribe(ignored -> {
                },
                e -> treatException(e),
                LoadingActivity.this::assignDriverAndEquipmentToRoute);
        compositeSubscription.add(subscription);
    }

    private void overrideDriverAndEquipmentAssignDriverAndEquipmentToRoute() {
        updateStepFromLoadRoute("loading.assigning.driver");
        List<RouteDriverAssignment> routeDriverAssignments = new ArrayList<>(routeByAssignment.getDriverAssignments());
        List<RouteEquipmentAssignment> routeEquipmentAssignments = new ArrayList<>(routeByAssignment.getEquipmentAssignments());
        // concatWith waits for the driver removals to complete before starting the equipment
        // removals; an error in either ends the chain in treatException.
        Observable<Object> observable = AndroidObservable.bindActivity(this, routeDriverAssignmentService.removeRouteDriverAssignmentsFromRoute(routeDriverAssignments)
                .concatWith(routeEquipmentAssignmentService.removeRouteEquipmentAssignmentsFromRoute(routeEquipmentAssignments)));
        Subscription subscription = observable.subscribe(ignored -> {
                },
                e -> treatException(e),
                LoadingActivity.this::assignDriverAndEquipmentToRoute);
        compositeSubscription.add(subscription);
    }

    /**
     * After the equipment removals the driver is still unassigned, so both are assigned.
     */
    final void overrideEquipmentAndAssignDriverToRoute() {
        updateStepFromLoadRoute("loading.assigning.driver");
        List<RouteEquipmentAssignment> routeEquipmentAssignments = new ArrayList<>(routeByAssignment.getEquipmentAssignments());
        Observable<Object> observable = AndroidObservable.bindActivity(this, routeEquipmentAssignmentService.removeRouteEquipmentAssignmentsFromRoute(routeEquipmentAssignments));
        Subscription subscription = observable.subscribe(ignored -> {
                },
                e -> treatException(e),
                LoadingActivity.this::assignDriverAndEquipmentToRoute);
        compositeSubscription.add(subscription);
    }

    /**
     * The route may be null when building assignments for a route that has not been created yet.
     */
    private RouteDriverAssignment createRouteDriverAssignment(Route route) {
        RouteDriverAssignment routeDriverAssignment = new RouteDriverAssignment();
        routeDriverAssignment.setRoute(route);
        routeDriverAssignment.setDriver(driverService.getCurrentDriver());
        return routeDriverAssignment;
    }

    final void assignEquipmentToRoute() {
        updateStepFromLoadRoute("loading.assigning.equipment");
        RouteEquipmentAssignment routeEquipmentAssignment = createRouteEquipmentAssignment(routeByAssignment);
        Observable<Object> observable = AndroidObservable.bindActivity(this, routeEquipmentAssignmentService.assignEquipmentToRoute(routeEquipmentAssignment));
        Subscription subscription = observable.subscribe(ignored -> loadRoute(routeByAssignment),
                e -> treatException(e));
        compositeSubscription.add(subscription);
    }

    /**
     * Sends a new Equipment that carries only the current equipment's id, marked as the principal
     * assignment.
     */
    private RouteEquipmentAssignment createRouteEquipmentAssignment(Route route) {
        RouteEquipmentAssignment routeEquipmentAssignment = new RouteEquipmentAssignment();
        Equipment currentEquipment = equipmentService.getCurrentEquipment();
        Equipment equipment = new Equipment();
        equipment.setId(currentEquipment.getId());
        routeEquipmentAssignment.setEquipment(equipment);
        routeEquipmentAssignment.setRoute(route);
        routeEquipmentAssignment.setPrincipal(true);
        return routeEquipmentAssignment;
    }

    /**
     * Deletes local checkpoints, routes and code tables in order. A MonetException stops the
     * remaining deletes and is sent to the crash log instead of being thrown.
     */
    private void undoLoadRoute() {
        try {
            checkpointService.deleteAll();
            routeService.deleteAll();
            delayTypeService.deleteAll();
            cancelCodeService.deleteAll();
            reasonCodeService.deleteAll();
            undeliverableCodeService.deleteAll();
        } catch (MonetException e) {
            logger.crashlytics(e);
        }
    }

    /**
     * Resource ids in this list are shown by treatException with their own localized text. Any
     * other id falls back to the dialog built from the exception.
     */
    private final List<String> knownResources = new ArrayList<String>() {
        {
            add("Route.Load.YouMustInformRoute");
            add("Route.erroDownloadCancelReasons");
            add("RouteDriverAssignment.Create.TheDriverInformedIsAlreadyAssignedToARouteInProgress");
            add("Driver.Assign.RouteAlreadyStarted");
            add("RouteDriverAssignment.Create.DriverNotFound");
            add("Route.Start.SomeAssignedDriverInUseByAnotherRouteAsHelper");
            add("CannotStartAHOSBeforeAnotherOne");
            add("DriverAlreadyAssignedAsHelperToCurrentRoute");
            add("Helper.HelperAlreadyAssignedToARouteInProgressException");
        }
    };

    /**
     * Every error dialog ends the screen as canceled.
     */
    private final DialogInterface.OnClickListener onClickErrorDialog = (dialog, which) -> {
        setResult(RESULT_CANCELED);
        finish();
    };

    /**
     * Only showDialog does anything: it turns a step id into status text. The finish and dismiss
     * callbacks are empty, so calling them changes nothing.
     */
    private final DialogActivityAdapter dialogActivityAdapter = new DialogActivityAdapter() {

        @Override
        public void showDialog(String stepId) {
            updateStepFromLoadRoute(stepId);
        }

        @Override
        public void finishActivity(int resultCode) {
        }

        @Override
        public void dismissDialog() {
        }
    };

    private final DialogInterface.OnClickListener onClickRouteAlreadyStarted = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Continues the normal checks with the started route the user confirmed.
            validateDriverAlreadyAssignedAsHelperToAnyRouteInProgress(routeStarted);
        }
    };

    private final DialogInterface.OnClickListener onClickAssignEquipmentToRoute = ((dialogInterface, id) -> assignEquipmentToRoute());

    private final DialogInterface.OnClickListener onClickAssignDriverAndEquipmentToRoute = ((dialogInterface, id) -> assignDriverAndEquipmentToRoute());

    private final DialogInterface.OnClickListener onClickOverrideDriverAndAssignEquipmentToRoute = ((dialogInterface, id) -> overrideDriverAndAssignEquipmentToRoute());

    private final DialogInterface.OnClickListener onClickOverrideDriverAndEquipmentAndAssignDriverAndEquipmentToRoute = ((dialogInterface, id) -> overrideDriverAndEquipmentAssignDriverAndEquipmentToRoute());

    private final DialogInterface.OnClickListener onClickOverrideEquipmentAndAssignDriverToRoute = ((dialogInterface, id) -> overrideEquipmentAndAssignDriverToRoute());

    private final DialogInterface.OnClickListener onClickAssignDriverToRoute = ((dialogInterface, id) -> assignDriverToRoute());

    private final DialogInterface.OnClickListener onClickOverrideAssignDriverToRoute = ((dialogInterface, id) -> overrideDriverAssignmentsFromRoute());

    private final DialogInterface.OnClickListener onClickOverrideAssignEquipmentToRoute = ((dialogInterface, id) -> overrideEquipmentAssignmentsFromRoute());

    /**
     * Cancelling any assignment dialog cancels the whole load.
     */
    private final DialogInterface.OnClickListener onClickCancelAssignment = ((dialogInterface, id) -> {
        setResult(RESULT_CANCELED);
        LoadingActivity.this.finish();
    });

    /**
     * A one-item list holding the current driver with no route set, for a route that has not been
     * created yet.
     */
    private List<RouteDriverAssignment> createRouteDriverAssignmentList() {
        List<RouteDriverAssignment> routeDriverAssignments = new ArrayList<>();
        routeDriverAssignments.add(createRouteDriverAssignment(null));
        return routeDriverAssignments;
    }

    private List<RouteEquipmentAssignment> createRouteEquipmentAssignmentList() {
        List<RouteEquipmentAssignment> routeEquipmentAssignments = new ArrayList<>();
        routeEquipmentAssignments.add(createRouteEquipmentAssignment(null));
        return routeEquipmentAssignments;
    }

    private void getRouteCoordinates() {
        // Gets a fix from both providers under a timed listener; the result arrives in the
        // listener's callbacks.
        updateStepFromLoadRoute(i18N.get(("general.gettingCoordinates")));
        LocationParameters.Builder locationParametersBuilder = new LocationParameters.Builder();
        locationParametersBuilder.setLocationProviders(LocationProviders.BOTH);

        createSmartTrackRouteLocationListener();
        locationHelper.requestTimeoutLocationUpdates(locationParametersBuilder.build(),
                createSmartTrackRouteLocationListener);
    }

    /**
     * Builds a new route starting now and assigned to the current driver and equipment; the caller
     * adds the coordinates.
     */
    final Route prepareRouteForCreation() {
        Route newRoute = new Route();
        newRoute.setActualStart(DateUtil.getActualDate());
        newRoute.setDriverAssignments(createRouteDriverAssignmentList());
        newRoute.setEquipmentAssignments(createRouteEquipmentAssignmentList());
        return newRoute;
    }

    private void applyLocationOnRoute(Route route, Location locationAcquired) {
        // Coordinates are narrowed from double to float.
        route.setOrigLatitude((float) locationAcquired.getLatitude());
        route.setOrigLongitude((float) locationAcquired.getLongitude());
    }

    /**
     * Reads the helper's most recent location rather than a location argument. With a location it
     * builds the route, stores it in smartTrackRouteToCreate, fetches surveys, and then requests
     * the CREATE_ROUTE action. Without one it shows the no-location dialog.
     */
    final void attemptCreateSmartTrackRouteWithLastKnowLocation() {

        Location locationAcquired = locationHelper.getMostRecentLocation();
        if (locationAcquired != null) {
            Route route = prepareRouteForCreation();
            applyLocationOnRoute(route, locationAcquired);
            smartTrackRouteToCreate = route;
            downloadRouteSurvey(() -> executeAction(Action.CREATE_ROUTE));
        } else {
            showNoLocationErrorDialog();
        }
    }

    private void showNoLocationErrorDialog() {
        // Posted to the UI thread because it is called from the location listener's callbacks.
        runOnUiThread(() -> {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton("Could not obtain location" +
                    ", try again on a better location", LoadingActivity.this, onClickNoLocationError);
        });
    }

    /**
     * Finishes without setting a result, so the caller receives whatever was set earlier, or
     * Android's default RESULT_CANCELED.
     */
    private final DialogInterface.OnClickListener onClickNoLocationError = (dialogInterface, id) -> {
        LoadingActivity.this.finish();
    };

    private void createSmartTrackRouteLocationListener() {
        // Passes 15000 as the timeout. The first accurate fix cancels the listener before creating
        // the route, so no timeout dialog follows a success; inaccurate fixes are ignored until
        // the timeout.
        createSmartTrackRouteLocationListener = new BaseLocationTimeoutListener(locationHelper, 15000) {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if (locationHelper.isLocationAccurate(location)) {
                    cancel();
                    attemptCreateSmartTrackRouteWithLastKnowLocation();
                }
            }

            @Override
            public void onTimeout() {
                showNoLocationErrorDialog();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Deletes local route data before leaving, so backing out never leaves a partly loaded
        // route.
        undoLoadRoute();
        super.onBackPressed();
    }

    /**
     * Package-private and set just before the create action runs; createRouteAction reads it.
     */
    Route smartTrackRouteToCreate;
}
