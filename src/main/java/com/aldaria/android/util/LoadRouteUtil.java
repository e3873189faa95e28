/*
 * Loads a route for the driver's device in a chain of asynchronous steps: it checks an equipment
 * key, stores the matched equipment, picks or creates a route, makes sure the driver and equipment
 * are assigned to it, then downloads the route and its surveys. Each step hands off to the next
 * through a task listener or an Rx subscription. Errors are reported through
 * integrationResultListener.onError, tagged with ACTION, and only the survey download reports
 * onSuccess. routeByAssignment is the shared state: it first decides between checking one given
 * route and listing routes, then holds the chosen route for the assignment callbacks.
 */
package com.aldaria.android.util;

import android.location.Location;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.task.DownloadRouteAsync;
import com.aldaria.android.task.ValidateEquipmentTask;
import com.aldaria.android.task.listener.IntegrationResultListener;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.IntegrationResponse;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.RouteAssignmentStatus;
import com.aldaria.driver.core.domain.RouteEquipmentAssignment;
import com.aldaria.driver.core.domain.dto.RouteDriverAssignment;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.listener.BaseLocationTimeoutListener;
import com.aldaria.driver.core.listener.SingleLocationTimeoutListener;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.CancelCodeService;
import com.aldaria.driver.core.service.CheckpointService;
import com.aldaria.driver.core.service.DelayTypeService;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.ReasonCodeService;
import com.aldaria.driver.core.service.RouteDriverAssignmentService;
import com.aldaria.driver.core.service.RouteEquipmentAssignmentService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.SurveyService;
import com.aldaria.driver.core.service.UndeliverableCodeService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import roboguice.util.Ln;

/**
 * Guice keeps one instance, so routeByAssignment and the result listener are shared by every
 * caller of this class, and each call to downloadRoute overwrites what the last one left.
 */
@Singleton
public class LoadRouteUtil {

    @Inject
    DownloadRouteAsync downloadRouteAsync;
    @Inject
    CheckpointService checkpointService;
    @Inject
    RouteService routeService;
    @Inject
    DelayTypeService delayTypeService;
    @Inject
    CancelCodeService cancelCodeService;
    @Inject
    ReasonCodeService reasonCodeService;
    @Inject
    UndeliverableCodeService undeliverableCodeService;
    @Inject
    SurveyService surveyService;
    @Inject
    I18N i18N;
    @Inject
    ValidateEquipmentTask validateEquipmentTask;
    @Inject
    EquipmentService equipmentService;
    @Inject
    RouteDriverAssignmentService routeDriverAssignmentService;
    @Inject
    RouteEquipmentAssignmentService routeEquipmentAssignmentService;
    @Inject
    DriverService driverService;
    @Inject
    NativeLocationHelper locationHelper;
    @Inject
    Logger logger;

    /**
     * Receives every outcome of a load; it must be set through setIntegrationResultListener before
     * a download starts, or the first report has no target.
     */
    private IntegrationResultListener integrationResultListener;
    /**
     * Rebuilt by createSmartTrackRouteLocationListener on each attempt to create a smart-track
     * route, then passed to the location helper.
     */
    private BaseLocationTimeoutListener createSmartTrackRouteLocationListener;

    /**
     * Null means "list the driver's routes from the network"; non-null means "check assignments on
     * this route". After validateRouteAssignments it holds the route being loaded.
     */
    private Route routeByAssignment;

    private String ACTION = "driver.integration.action.load.route";

    /**
     * 15000 ms, so the device waits 15 seconds for a fresh fix before falling back to the last
     * known location.
     */
    private static final int SMART_TRACK_ROUTE_CREATION_GPS_TIMEOUT_MILLIS = 15000;

    /**
     * Clears any route left by an earlier call, so saveEquipment lists routes instead of reusing
     * it.
     */
    public void downloadRoute(String equipmentKey) {
        this.routeByAssignment = null;
        validateEquipment(equipmentKey);
    }

    /**
     * The Route is built from the id alone, and validateRouteAssignments reads its assignment
     * collections as this constructor leaves them.
     */
    public void downloadRoute(String equipmentKey, Integer routeId) {
        this.routeByAssignment = new Route(routeId);
        validateEquipment(equipmentKey);
    }

    private void validateEquipment(String equipmentKey) {
        // An empty key is reported at once and the validation task never runs. Otherwise the task
        // runs without a dialog and reports to validateEquipmentResultListener.
        if (!StringUtil.isEmpty(equipmentKey)) {
            validateEquipmentTask.setShowDialog(false);
            validateEquipmentTask.setEquipmentKey(equipmentKey);
            validateEquipmentTask.setResultListener(validateEquipmentResultListener);
            validateEquipmentTask.execute();
        } else {
            integrationResultListener.onError(new IntegrationResponse(ACTION, i18N.get("driver.integration.error.equipment.key.empty")));
        }
    }

    /**
     * Chooses by match count: zero gives "not found", exactly one is saved and the flow goes on,
     * and two or more give "not assigned". For example, three matches end in an error. onInterrupt
     * reports nothing, so an interrupted validation sends no callback.
     */
    private final TaskResultListener<List<Equipment>> validateEquipmentResultListener = new TaskResultListener<List<Equipment>>() {

        @Override
        public void onSuccess(List<Equipment> result) {
            if (result.isEmpty()) {
                integrationResultListener.onError(new IntegrationResponse(ACTION, i18N.get("driver.integration.error.equipment.not.found")));
            } else if (result.size() == 1) {
                saveEquipment(result.get(0));
            } else {
                integrationResultListener.onError(new IntegrationResponse(ACTION, i18N.get("driver.integration.error.equipment.not.assigned")));
            }
        }

        @Override
        public void onError(MonetException exception) {
            integrationResultListener.onError(new IntegrationResponse(ACTION, exception.getMessage()));
        }

        @Override
        public void onInterrupt() {
        }
    };

    /**
     * The key goes to shared preferences and the equipment to equipmentService before the route
     * steps, which read the current equipment from equipmentService.
     */
    private void saveEquipment(Equipment equipment) {
        SharedPreferenceHelper.setString(SharedPreferenceKey.EQUIPMENT_KEY.getValue(), equipment.getKey());
        equipmentService.createOrUpdateEquipment(equipment);
        if (routeByAssignment == null) {
            listRoutes();
        } else {
            validateRouteAssignments(routeByAssignment);
        }
    }

    private void listRoutes() {
        routeService.retrieveRoutesFromNetwork()
                .subscribe(r -> onSuccessListRoute(r),
                        e -> integrationResultListener.onError(new IntegrationResponse(ACTION, e.getMessage())));
    }

    /**
     * One route is used directly. With several, the first one already started is used, and if none
     * has started the load fails. Null or empty goes to routeNotFound. For example, [A unstarted,
     * B started, C started] picks B.
     */
    final void onSuccessListRoute(List<Route> routes) {
        if (routes != null && !routes.isEmpty()) {
            if (routes.size() > 1) {
                Route routeStarted = checkIfExistRouteStarted(routes);
                if (routeStarted == null) {
                    integrationResultListener.onError(new IntegrationResponse(ACTION, i18N.get("driver.integration.error.more.than.one.route.assigned")));
                } else {
                    validateRouteAssignments(routeStarted);
                }
            } else {
                validateRouteAssignments(routes.get(0));
            }
        } else {
            routeNotFound();
        }
    }

    /**
     * A route counts as started when getActualStart is non-null. The first in list order wins, and
     * null is returned when none has started.
     */
    private Route checkIfExistRouteStarted(List<Route> routes) {
        Route routeStarted = null;
        for (Route route : routes) {
            if (route.getActualStart() != null) {
                routeStarted = route;
                break;
            }
        }
        return routeStarted;
    }

    /**
     * Only smart-track drivers get a route created for them. Any other driver with no route gets
     * an error.
     */
    private void routeNotFound() {
        if (!driverService.isDriverSmartTrack()) {
            integrationResultListener.onError(new IntegrationResponse(ACTION, i18N.get("driver.integration.error.no.route.assigned")));
        } else {
            getRouteCoordinates();
        }
    }

    /**
     * The listener must be built before the request, because the field is passed as the callback.
     * The fix may come from either provider.
     */
    private void getRouteCoordinates() {
        LocationParameters.Builder builder = new LocationParameters.Builder();
        builder.setLocationProviders(LocationProviders.BOTH);
        createSmartTrackRouteLocationListener();
        locationHelper.requestTimeoutLocationUpdates(builder.build(), createSmartTrackRouteLocationListener);
    }

    private void createSmartTrackRouteLocationListener() {
        // onTimeout cancels first so no late fix also creates a route, then tries the last known
        // location. onLocation narrows the double coordinates to float.
        createSmartTrackRouteLocationListener = new SingleLocationTimeoutListener(locationHelper, SMART_TRACK_ROUTE_CREATION_GPS_TIMEOUT_MILLIS) {
            @Override
            public void onTimeout() {
                cancel();
                logger.e("GM_GPS", "Timeout on Create smart track route event While trying to get gps");
                attemptCreateSmartTrackRouteWithLastKnowLocation();
            }

            @Override
            public void onLocation(Location location) {
                logger.d("GM_GPS", "Got location, creating smart track route");
                Route route = prepareRouteForCreation();
                route.setOrigLatitude((float) location.getLatitude());
                route.setOrigLongitude((float) location.getLongitude());
                createRoute(route);
            }
        };
    }

    /**
     * A created route goes straight to loadRoute without assignment checks, because
     * prepareRouteForCreation already lists the current driver and equipment.
     */
    private void createRoute(Route route) {
        routeService.createSmartTrackRoute(route)
                .subscribe(r -> loadRoute(r),
                        e -> integrationResultListener.onError(new IntegrationResponse(ACTION, e.getMessage())));
    }

    /**
     * If the helper has no recent location either, the load fails with "no position found" and no
     * route is created.
     */
    private void attemptCreateSmartTrackRouteWithLastKnowLocation() {
        Location lastKnowGpsLocation = locationHelper.getMostRecentLocation();
        if (lastKnowGpsLocation != null) {
            Route route = prepareRouteForCreation();
            applyLocationOnRoute(route, lastKnowGpsLocation);
            createRoute(route);
        } else {
            integrationResultListener.onError(new IntegrationResponse(ACTION, i18N.get("driver.integration.error.no.position.found")));
        }
    }

    private void applyLocationOnRoute(Route route, Location lastKnowGpsLocation) {
        route.setOrigLatitude((float) lastKnowGpsLocation.getLatitude());
        route.setOrigLongitude((float) lastKnowGpsLocation.getLongitude());
    }

    /**
     * The start time is set to now, and each assignment list holds a single entry for the current
     * driver or equipment, with a null route because the route does not exist on the server yet.
     */
    private Route prepareRouteForCreation() {
        Route route = new Route();
        route.setActualStart(DateUtil.getActualDate());
        route.setDriverAssignments(createRouteDriverAssignmentList());
        route.setEquipmentAssignments(createRouteEquipmentAssignmentList());
        return route;
    }

    private List<RouteEquipmentAssignment> createRouteEquipmentAssignmentList() {
        List<RouteEquipmentAssignment> equipmentRouteAssignmentList = new ArrayList<>();
        equipmentRouteAssignmentList.add(createRouteEquipmentAssignment(null));
        return equipmentRouteAssignmentList;
    }

    private List<RouteDriverAssignment> createRouteDriverAssignmentList() {
        List<RouteDriverAssignment> routeDriverAssignmentList = new ArrayList<>();
        routeDriverAssignmentList.add(createRouteDriverAssignment(null));
        return routeDriverAssignmentList;
    }

    /**
     * Clears the locally stored route data and code tables. A MonetException is only logged, so a
     * failure part-way leaves the remaining tables and the caller is not told.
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
            Ln.e(e);
        }
    }

    /**
     * Saving the route here lets the assignment callbacks load it. The driver is checked first: if
     * it is UNASSIGNED, only the driver assignment is posted and the route is then loaded, even if
     * the equipment is also UNASSIGNED. ASSIGNED_TO_OTHER on either side is not acted on and falls
     * through to loadRoute. For example, driver ASSIGNED_TO_OTHER with equipment UNASSIGNED leads
     * to assignEquipmentToRoute.
     */
    private void validateRouteAssignments(Route route) {
        this.routeByAssignment = route;
        int equipmentId = equipmentService.getCurrentEquipment().getId();
        String driverLogin = SharedPreferenceHelper.getString(SharedPreferenceKey.DRIVER_LOGIN.getValue());
        RouteAssignmentStatus driverAssignmentStatus = validateDriverAssignedToRoute(route, driverLogin);
        RouteAssignmentStatus equipmentAssignmentStatus = validateEquipmentAssignedToRoute(route, equipmentId);
        if (driverAssignmentStatus == RouteAssignmentStatus.UNASSIGNED)
            assignDriverToRoute();
        else if (equipmentAssignmentStatus == RouteAssignmentStatus.UNASSIGNED)
            assignEquipmentToRoute();
        else
            loadRoute(route);
    }

    /**
     * The server's reply is ignored, and the route saved in routeByAssignment is loaded.
     */
    private void assignEquipmentToRoute() {
        routeEquipmentAssignmentService
                .assignEquipmentToRoute(createRouteEquipmentAssignment(routeByAssignment))
                .subscribe(r -> loadRoute(routeByAssignment),
                        e -> integrationResultListener.onError(new IntegrationResponse(ACTION, e.getMessage())));
    }

    /**
     * Sends a new Equipment object holding only the current equipment's id, marked as principal.
     * The route is null when building a route that is not yet created.
     */
    private RouteEquipmentAssignment createRouteEquipmentAssignment(Route route) {
        RouteEquipmentAssignment equipmentRouteAssignment = new RouteEquipmentAssignment();
        Equipment equipment = equipmentService.getCurrentEquipment();
        Equipment postEquipment = new Equipment();
        postEquipment.setId(equipment.getId());
        equipmentRouteAssignment.setEquipment(postEquipment);
        equipmentRouteAssignment.setRoute(route);
        equipmentRouteAssignment.setPrincipal(true);
        return equipmentRouteAssignment;
    }

    private void assignDriverToRoute() {
        routeDriverAssignmentService
                .assignDriverToRoute(createRouteDriverAssignment(routeByAssignment))
                .subscribe(r -> loadRoute(routeByAssignment),
                        e -> integrationResultListener.onError(new IntegrationResponse(ACTION, e.getMessage())));
    }

    /**
     * Each emission is only logged, using the value as both tag and message. An error is wrapped,
     * reported, and the local data is deleted. Surveys are fetched only when the download
     * completes normally.
     */
    final void loadRoute(Route route) {
        downloadRouteAsync
                .downloadRoute(route.getId())
                .subscribe(r -> Log.i(r, r),
                        e -> onListRoutesError(MonetException.wrap(e)),
                        () -> downloadRouteSurvey());
    }

    /**
     * This is the only success report of the whole flow, sent for each emission of the survey call
     * once surveys are retrieved and saved.
     */
    final void downloadRouteSurvey() {
        surveyService
                .retrieveAndSaveRouteSurveys()
                .subscribe(r -> integrationResultListener.onSuccess(new IntegrationResponse(ACTION)),
                        e -> integrationResultListener.onError(new IntegrationResponse(ACTION, e.getMessage())));
    }

    /**
     * On success it loads the saved route. On interrupt it deletes the local route data without
     * reporting to the integration listener.
     */
    private final TaskResultListener assignDriverResult = new TaskResultListener() {
        @Override
        public void onSuccess(Object result) {
            loadRoute(routeByAssignment);
        }

        @Override
        public void onError(MonetException exception) {
            integrationResultListener.onError(new IntegrationResponse(ACTION, exception.getMessage()));
        }

        @Override
        public void onInterrupt() {
            undoLoadRoute();
        }
    };

    /**
     * The error is reported before local data is deleted, so the listener hears of it even if the
     * cleanup fails.
     */
    private void onListRoutesError(MonetException e) {
        integrationResultListener.onError(new IntegrationResponse(ACTION, e.getMessage()));
        undoLoadRoute();
    }

    /**
     * The driver comes from driverService. A null route is used when building assignments for a
     * route still to be created.
     */
    private RouteDriverAssignment createRouteDriverAssignment(Route route) {
        RouteDriverAssignment routeDriverAssignment = new RouteDriverAssignment();
        routeDriverAssignment.setRoute(route);
        routeDriverAssignment.setDriver(driverService.getCurrentDriver());
        return routeDriverAssignment;
    }

    /**
     * This method validate if driver is assigned to Route
     *
     * @param route Route
     * @param login driver logged
     * @return the assignment status of the driver on the route
     */
    private RouteAssignmentStatus validateDriverAssignedToRoute(Route route, String login) {
        // A null or empty list gives UNASSIGNED. Otherwise driver keys are compared with the login
        // ignoring case, so "ABC" matches "abc". A non-empty list with no match gives
        // ASSIGNED_TO_OTHER.
        Collection<RouteDriverAssignment> routeDrivers = route.getDriverAssignments();
        if (!CollectionUtil.isEmpty(routeDrivers)) {
            for (RouteDriverAssignment routeDriverAssignment : route.getDriverAssignments()) {
                Driver currentDriver = routeDriverAssignment.getDriver();
                if (currentDriver.getKey().equalsIgnoreCase(login)) {
                    return RouteAssignmentStatus.ASSIGNED_TO_SELF;
                }
            }
        } else {
            return RouteAssignmentStatus.UNASSIGNED;
        }

        return RouteAssignmentStatus.ASSIGNED_TO_OTHER;
    }

    /**
     * Same rule as for drivers, but matched by equipment id: an empty list gives UNASSIGNED, a
     * matching id gives ASSIGNED_TO_SELF, and any other entries give ASSIGNED_TO_OTHER.
     */
    private RouteAssignmentStatus validateEquipmentAssignedToRoute(Route route, int equipmentId) {
        Collection<RouteEquipmentAssignment> routeEquipments = route.getEquipmentAssignments();
        if (!CollectionUtil.isEmpty(routeEquipments)) {
            for (RouteEquipmentAssignment routeEquipmentAssignment : route.getEquipmentAssignments()) {
                Equipment currentEquipment = routeEquipmentAssignment.getEquipment();
                if (currentEquipment.getId() == equipmentId) {
                    return RouteAssignmentStatus.ASSIGNED_TO_SELF;
                }
            }
        } else {
            return RouteAssignmentStatus.UNASSIGNED;
        }

        return RouteAssignmentStatus.ASSIGNED_TO_OTHER;
    }

    /**
     * Call this before downloadRoute, because every result, including the early empty-key error,
     * goes to this listener.
     */
    public void setIntegrationResultListener(IntegrationResultListener integrationResultListener) {
        this.integrationResultListener = integrationResultListener;
    }

}
