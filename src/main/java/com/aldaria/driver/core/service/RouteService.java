package com.aldaria.driver.core.service;

import android.util.Log;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocationDao;
import com.aldaria.driver.core.dao.RouteDao;
import com.aldaria.driver.core.dao.StopDao;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.network.RouteNetwork;
import com.aldaria.driver.core.util.ArrayUtil;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.StopUtil;
import com.solberen.webclient.exception.ConflictException;
import com.solberen.webclient.exception.MonetException;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Only one route is kept in the database at a time. saveRoute clears everything first, so "loaded
 * route" reads can take the first row.
 */
@Singleton
public class RouteService extends GenericService<Route> {

    /**
     * Planned distance is held in meters. Dividing by 1000 gives kilometers.
     */
    private static final int DIVISOR_METER_TO_KILOMETER = 1000;

    /**
     * Compared against the driver's unit system string in getPlannedDistance.
     */
    private static final String METRIC = "METRIC";

    /**
     * Miles per meter, so 1000 m × 0.00062137 gives about 0.62 mi.
     */
    private static final double MULTIPLIER_METER_TO_MILE = 0.00062137;

    private static final String NON_METRIC = "NON_METRIC";

    /**
     * This is a reference to the dateUtil object that is injected by Guice
     */
    @Inject
    DateUtil dateUtil;

    /**
     * This object is injected by Guice, it provides the current driver.
     */
    @Inject
    DriverService driverService;

    @Inject
    ETAStopService etaStopService;

    @Inject
    LocationDao locationDao;

    @Inject
    RequestNetwork requestNetwork;

    @Inject
    RouteDao routeDao;

    @Inject
    RouteNetwork routeNetwork;

    /**
     * Temporary route list held in memory only. deleteAll resets it to null.
     */
    private List<Route> routes;

    @Inject
    SaveRouteService saveRouteService;

    /**
     * This object is injected by Guice, It is responsible to handle all db
     * access requests for {@link Stop}
     */
    @Inject
    StopDao stopDao;

    @Inject
    StopService stopService;

    @Inject
    StopUtil stopUtil;

    @Inject
    public RouteService() {
    }

    /**
     * Verify is route is removed.
     *
     */
    public boolean isRemovedRoute(int pRouteId) {
        // Stays false on a network error, so a failed lookup never reports the route as removed.
        boolean vRetorno = false;
        try {
            Route[] vRoutes = routeNetwork.retrieveRouteIdByRouteId(pRouteId);
            // An empty server result means the route no longer exists.
            return ArrayUtil.isEmpty(vRoutes);
        } catch (MonetException vEx) {
            logger.e("Error while retrieving route with id '" + pRouteId + "'", vEx);
        }
        return vRetorno;
    }

    public synchronized Route[] retrieveRoutesFieldsByRouteIdFromNetwork(int pRouteId) throws MonetException {
        return routeNetwork.retrieveRoutesFieldsByRouteIdFromNetwork(pRouteId);
    }

    public Route retrieveRouteFieldsByRouteIdFromNetwork(int pRouteId) throws MonetException {
        return routeNetwork.retrieveRouteFieldsByRouteIdFromNetwork(pRouteId);
    }

    public synchronized Route retrieveRouteFromNetworkToPolling(int pRouteId, Date pDate) throws MonetException {

        // Only the first returned route is used. An empty result yields null.
        Route[] vRoutes = routeNetwork.retrieveRouteFromNetworkToPolling(pRouteId, pDate);
        if (!ArrayUtil.isEmpty(vRoutes)) {
            return vRoutes[0];
        }

        return null;
    }

    /**
     * Writes to the database before publishing to the session, so the session never holds a route
     * that failed to save.
     */
    public synchronized void persistRoute(Route pRoute) throws MonetException {
        saveRouteService.createOrUpdateRoute(pRoute);
        Session.getSession().addRoute(pRoute);
    }

    /**
     * Static, so every instance shares it. It guards only the loaded-route reads and is separate
     * from the monitor used by the synchronized methods.
     */
    private static final Object lock = new Object();

    /**
     * Returns the object loaded from the database{@link Route}
     *
     * @return the route stored (if it exists)
     */
    public Route getLoadedRoute() {

        // Stays null when no route is stored or the query fails. The failure is logged and
        // reported, not thrown.
        Route vRoute = null;

        try {
            synchronized (lock) {
                vRoute = routeDao.queryForFirst();
            }
        } catch (MonetException vEx) {
            logger.e("Error retrieving the loaded route", vEx);
            logger.crashlytics(vEx);
        }

        return vRoute;
    }

    /**
     * Only the named columns are loaded. Callers must read just those fields from the returned
     * route.
     */
    public Route getLoadedRouteColumns(String... pColumnNames) {
        Route vRoute = null;

        try {
            synchronized (lock) {
                vRoute = routeDao.queryForFirst(pColumnNames);
            }
        } catch (MonetException vEx) {
            logger.e("Error retrieving the loaded route", vEx);
            logger.crashlytics(vEx);
        }

        return vRoute;
    }

    /**
     * Checks whether the loaded route (if any) has started.
     *
     * @return true if the loaded route has an actual start date
     */
    public boolean isStarted() {

        Route vRoute = getLoadedRouteColumns("actualStart");

        if (vRoute != null && vRoute.getActualStart() != null) {
            return true;
        }

        return false;

    }

    /**
     * Checks whether the loaded route (if any) is in progress.
     *
     * @return true if the loaded route is in progress
     */
    public boolean isInProgress() {

        Route vRoute = getLoadedRouteColumns("in_progress");

        return (vRoute != null)
                && vRoute.isInProgress();
    }

    /**
     * Checks whether the loaded route (if any) is disabled (not "in progress").
     *
     * @return true if a route was created but disabled.
     */
    public boolean isDisabled() {

        // Returns false when no route is loaded, so isDisabled and isInProgress are then both
        // false.
        Route vRoute = getLoadedRouteColumns("in_progress");

        return (vRoute != null)
                && !vRoute.isInProgress();

    }

    /**
     * Checks whether the loaded route (if any) has departed from the origin.
     *
     * @return true if the route already departed from the origin
     */
    public boolean isDepartedOrigin() {

        Route vRoute = getLoadedRouteColumns("actualDeparture");

        return vRoute != null && vRoute.getActualDeparture() != null;

    }

    /**
     * Checks whether the loaded route (if any) has been completed.
     *
     * @return true if the route was completed
     */
    public boolean isCompleted() {

        Route vRoute = getLoadedRouteColumns("actualComplete");

        return vRoute != null && vRoute.getActualComplete() != null;

    }

    /**
     * Checks whether the loaded route (if any) has already arrived at the destination.
     *
     * @return true if the route already arrived at the destination
     */
    public boolean isArrivedDestination() {

        Route vRoute = getLoadedRouteColumns("actualArrival");

        return vRoute != null && vRoute.getActualArrival() != null;

    }

    /**
     * Network work runs on the io scheduler and the result is delivered on the main thread. A
     * MonetException reaches the subscriber through onError.
     */
    public Observable<List<Route>> retrieveRoutesFromNetwork() {
        return Observable.create(new Observable.OnSubscribe<List<Route>>() {
            @Override
            public void call(Subscriber<? super List<Route>> pSubscriber) {
                try {
                    pSubscriber.onNext(routeNetwork.retrieveRoutesFromNetwork(routeNetwork.getRouteIdentity()));
                } catch (MonetException pEx) {
                    pSubscriber.onError(pEx);
                }
                pSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Route> retrieveRouteFromNetwork() {
        return Observable.create(new Observable.OnSubscribe<Route>() {
            @Override
            public void call(Subscriber<? super Route> pSubscriber) {
                try {
                    pSubscriber.onNext(routeNetwork.retrieveRouteFromNetwork());
                } catch (MonetException pEx) {
                    pSubscriber.onError(pEx);
                }
                pSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Route> retrieveRoutePreviewFromNetwork(final int pRouteId) {
        return Observable.create(new Observable.OnSubscribe<Route>() {
            @Override
            public void call(Subscriber<? super Route> pSubscriber) {
                try {
                    pSubscriber.onNext(routeNetwork.retrieveRoutePreviewFromNetwork(pRouteId));
                } catch (MonetException pEx) {
                    pSubscriber.onError(pEx);
                }
                pSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Replaces the stored route with the given one.
     *
     * @param pRoute
     * @throws MonetException
     */
    public synchronized void saveRoute(Route pRoute) throws MonetException {

        // Clears existing routes, stops and the session route first, so the new route becomes the
        // only stored one.
        deleteAll();

        String vLog = "Saving route with contents\n" + pRoute.toString();
        logger.crashlytics(Log.DEBUG, "GM_DRIVER", vLog);

        persistRoute(pRoute);
    }

    /**
     * Requests a route from the server
     *
     * @param pRouteID The Id of the route
     * @return The {@link com.aldaria.driver.core.domain.Route} downloaded
     * @throws MonetException
     */
    public synchronized Route retrieveRouteFromNetwork(int pRouteID) throws MonetException {

        Route vRoute = routeNetwork.retrieveRouteToLoadRoute(pRouteID);

        String vLog = "Retrieved route from NETWORK with contents\n" + vRoute.toString();
        logger.crashlytics(Log.DEBUG, "GM_DRIVER", vLog);

        return vRoute;
    }

    public synchronized String retrieveRoutePathEncodedFromServer(int pRouteID) throws MonetException {

        return routeNetwork.retrieveRoutePathEncoded(pRouteID);

    }

    /**
     * Deletes all the routes saved in the database {@link Route}
     *
     * @throws MonetException If any error occurs.
     */
    @Override
    public synchronized void deleteAll() throws MonetException {
        // Order matters here. The route rows and stops are removed before the session route is
        // cleared to null.
        routes = null;
        routeDao.deleteAll();
        stopService.deleteAll();
        Session.getSession().addRoute(null);
    }

    /**
     * @see com.aldaria.driver.core.service.GenericService#getDao()
     */
    @Override
    protected GenericDao<Route> getDao() {
        return routeDao;
    }

    /**
     * Rule: set the actualDate, call Startroute service and update route
     */
    public synchronized void startRoute() throws MonetException {
        // The route is changed in memory first. It is written to the database only after the
        // server accepts the start, or on conflict.
        Route vRoute = getLoadedRoute();

        try {

            Date vDate = DateUtil.getActualDate();

            vRoute.setActualStart(vDate);

            // A fresh Route carries only actualStart, so the request body holds just that field.
            Route vPutRoute = new Route();
            vPutRoute.setActualStart(vDate);

            boolean vSuccess = requestNetwork.makePostSyncRequest(AldariaServices.STARTROUTE, vPutRoute, vRoute.getId
                    ().toString());
            if (vSuccess) {
                // If the response of the server was success we persist the
                // changes in the sqlite data base.
                update(vRoute);
                // ETA data is requested only when the route has stops.
                boolean notEmptyStops = !CollectionUtil.isEmpty(vRoute.getStops());
                //Retrieve etaStop by StopIds
                if (notEmptyStops) {
                    List<Integer> vStopIds = stopUtil.getStopIds(vRoute.getStops());
                    etaStopService.retrieveEtaStopsByStopIdsAndPersist(vStopIds);
                }
            }

        } catch (ConflictException vEx2) {
            logger.e("Conflict while starting route", vEx2);
            logger.crashlytics("Conflict while starting route");
            logger.crashlytics(vEx2);
            updateRouteQuietly(vRoute);
        } catch (MonetException vEx) {
            logger.e("Error on making the request to start route", vEx);
            throw vEx;
        }

    }

    /**
     * Update Route in database without throws Exception
     *
     * @param pRoute {@link Route}
     */
    public synchronized void updateRouteQuietly(Route pRoute) {
        // Errors are logged and reported but never thrown. Callers cannot tell whether the write
        // succeeded.
        try {
            logger.crashlytics("Updating route quietly\n" + pRoute.toString());
            logger.i("Updating route quietly\n" + pRoute.toString());
            update(pRoute);
            Session.getSession().addRoute(pRoute);
        } catch (MonetException pEx) {
            logger.e("Error updating route quietly", pEx);
            logger.crashlytics("Error updating route quietly\n" + pRoute.toString());
        }
    }

    /**
     * Rule: set current date in actual complete, persist in database and call
     * the completeroute service
     *
     * @return a boolean value
     * @throws MonetException
     */
    public synchronized boolean completeRoute() throws MonetException {
        Route vRoute = getLoadedRoute();

        boolean pUpdate = false;

        // The completion is saved locally before the server call. If the request then fails, the
        // route stays completed locally and the exception is rethrown.
        try {
            // First update the route locally
            Date pDate = DateUtil.getActualDate();
            vRoute.setActualComplete(pDate);
            vRoute.setInProgress(false);
            update(vRoute);

            // Then try to update in the server
            Route vPutRoute = new Route();
            vPutRoute.setActualComplete(pDate);
            pUpdate = requestNetwork.makePostSyncRequest(AldariaServices.COMPLETEROUTE, vPutRoute, vRoute.getId()
                    .toString());
        } catch (ConflictException vEx2) {
            logger.e("Conflict while completing route", vEx2);
            logger.crashlytics("Conflict while completing route");
            logger.crashlytics(vEx2);
            updateRouteQuietly(vRoute);
            // On conflict the route is saved locally and the method reports success.
            pUpdate = true;
        } catch (MonetException vEx) {
            logger.e("Error completing route", vEx);
            throw vEx;
        }

        return pUpdate;
    }

    /**
     * Depart Origin Method
     */
    public synchronized void departOrigin() {
        Route vRoute;
        // The local departure is saved before the request is queued asynchronously. Errors are
        // only logged.
        try {
            vRoute = getLoadedRoute();
            Date pDate = DateUtil.getActualDate();
            vRoute.setActualDeparture(pDate);
            update(vRoute);
            Route vRouteToCreate = new Route();
            vRouteToCreate.setActualDeparture(pDate);
            requestNetwork.makePostAsyncRequest(vRouteToCreate, AldariaServices.DEPARTORIGIN, vRoute.getId().toString());
        } catch (MonetException vEx1) {
            logger.e("Error to update route to DepartOrigin", vEx1);
        }
    }

    /**
     * Rule: set current date in actual arrival, persist in database and call
     * the ArriveDestination service synchronously.
     *
     * @throws MonetException Connection error with the webservice.
     */
    public synchronized void arriveDestination() throws MonetException {
        Route pRoute = null;
        try {
            pRoute = getLoadedRoute();
            pRoute.setActualArrival(DateUtil.getActualDate());

            Route vRouteToCreate = new Route();
            vRouteToCreate.setActualArrival(DateUtil.getActualDate());
            // The local arrival is written before the synchronous request. On conflict it is saved
            // again and the method returns normally.
            update(pRoute);
            requestNetwork.makePostSyncRequest(AldariaServices.ARRIVEDESTINATION, vRouteToCreate, pRoute.getId()
                    .toString());

        } catch (ConflictException vEx2) {
            logger.e("Conflict: already completed Route", vEx2);
            updateRouteQuietly(pRoute);

        } catch (MonetException vEx) {
            logger.e("Connection error while attempting to arrive destination", vEx);
            throw vEx;
        }
    }

    /**
     * Updates the route that is already in the database.
     *
     * @param pRoute The object to represent how to update the route.
     * @throws MonetException If an error occurs during the operation.
     */
    @Override
    public synchronized void update(Route pRoute) throws MonetException {
        routeDao.update(pRoute);
        // Keeps the session route in step with the stored row.
        Session.getSession().addRoute(pRoute);
    }

    /**
     * Updates the route fields in the database and refreshes the route in the session.
     *
     * @param pRote The object to represent how to update the route.
     * @throws MonetException If an error occurs during the operation.
     */
    public synchronized void updateRouteFields(Route pRote) throws MonetException {
        routeDao.updateRouteFields(pRote);
        // Reloads the full stored route after the partial update. This way the session does not
        // end up holding the partial object.
        Session.getSession().addRoute(getLoadedRoute());
    }

    /**
     * Compares two routes by their dates. If the routes date have the same day, compares the descriptions.
     *
     * @param pRoute  a route
     * @param pRoute2 another route
     * @return a value less than 0 if the route 1 first; a value greater than
     * 0 if route 2 first; and 0 if equal dates.
     */
    public int compareRoutesByDate(Route pRoute, Route pRoute2) {
        // Build the day as string using the locale's date format
        String vDateFormat = Session.getSession().getI18nLocale().getDateFormat();
        String vDate1 = dateUtil.getFormattedDate(pRoute.getDate(), vDateFormat);
        String vDate2 = dateUtil.getFormattedDate(pRoute2.getDate(), vDateFormat);

        // Routes on the same formatted day are ordered by description, even if their times differ.
        // A missing description on either route makes them equal.
        if (vDate1.equals(vDate2)) {
            if (pRoute.getDescription() != null && pRoute2.getDescription() != null) {
                return pRoute.getDescription().compareTo(pRoute2.getDescription());
            } else {
                return 0;
            }
        } else {

            // Different days are ordered by the full date value.
            return pRoute.getDate().compareTo(pRoute2.getDate());

        }
    }

    /**
     * Is Pending Route enabled
     *
     * @return a {@link Boolean}
     */
    public boolean isPendingRouteEnabled() {
        Route vRoute = getLoadedRouteColumns("actualComplete", "in_progress");
        return (vRoute != null)
                && vRoute.getActualComplete() == null
                && vRoute.isInProgress();
    }

    /**
     * Is Pending Route disabled...
     *
     * @return a {@link Boolean}
     */
    public boolean isPendingRouteDisabled() {
        Route vRoute = getLoadedRouteColumns("actualArrival", "actualComplete", "in_progress");

        // Pending but disabled means the route is not in progress and is missing either its
        // arrival or its completion.
        return (vRoute != null)
                && (vRoute.getActualArrival() == null || vRoute.getActualComplete() == null)
                && !vRoute.isInProgress();
    }

    /**
     * Is there a route loaded in the database
     *
     * @return a {@link Boolean}
     */
    public boolean isLoadedRoute() {
        // Only the id column is queried, which is enough to test for existence.
        return getLoadedRouteColumns("id") != null;
    }

    public void setTempRoutes(List<Route> pRoutes) {
        this.routes = pRoutes;
    }

    public List<Route> getTempRoutes() {
        return this.routes;
    }

    public Integer getNumberStops() {
        // Returns 0 when counting fails. The long count is narrowed to int.
        Integer vNumStops = 0;
        try {
            vNumStops = ((int) stopDao.countOf());
        } catch (MonetException vEx) {
            logger.e("", vEx);
        }
        return vNumStops;
    }

    public boolean isLastStopDestination() {
        // Reads the session route, not the database.
        Route vRoute = Session.getSession().getRoute();
        boolean vRetorno = false;
        if (vRoute != null) {
            vRetorno = vRoute.getLastStopIsDestination();
        }
        return vRetorno;
    }

    public Location getDestinationLocation() throws MonetException {
        Location vDestinationLocation = null;
        Route vRoute = Session.getSession().getRoute();
        if (vRoute != null) {
            vDestinationLocation = vRoute.getDestination();
            // Refreshes the location so all of its fields are loaded. Returns null when the
            // session has no route.
            this.locationDao.refresh(vDestinationLocation);
        }
        return vDestinationLocation;
    }

    public Location getOriginLocation() throws MonetException {
        Location vOriginLocation = null;
        Route vRoute = Session.getSession().getRoute();
        if (vRoute != null) {
            vOriginLocation = vRoute.getOrigin();
            this.locationDao.refresh(vOriginLocation);
        }
        return vOriginLocation;
    }

    /**
     * Create Route for SmartTrack purpose
     *
     * @param pRoute
     * @return
     */
    public Observable<Route> createSmartTrackRoute(final Route pRoute) {
        return Observable.create(new Observable.OnSubscribe<Route>() {
            @Override
            public void call(Subscriber<? super Route> pSubscriber) {
                try {
                    pSubscriber.onNext(routeNetwork.createSmartTrackRoute(pRoute));
                } catch (MonetException pEx) {
                    pSubscriber.onError(pEx);
                }
                pSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Enable Route
     */
    public void enableRoute() {
        Route vRoute = this.getLoadedRoute();
        // Writes only when the route exists and is not already in progress. Write errors are
        // swallowed.
        if (vRoute != null && !vRoute.isInProgress()) {
            vRoute.setInProgress(true);
            this.updateRouteQuietly(vRoute);
        }
    }

    public boolean validateStartHosOnStartRoute() {

        Configuration vConfiguration = Session.getSession().getConfiguration();

        boolean vValidate = false;
        // A missing setting counts as false.
        if (vConfiguration.getStartHosOnStartRoute() != null) {
            vValidate = vConfiguration.getStartHosOnStartRoute();
        }
        return vValidate;
    }

    public String getPlannedDistance() {
        String plannedDistance;
        Route route = getLoadedRoute();
        Double distance = route.getPlannedDistance();
        Driver currentDriver = driverService.getCurrentDriver();
        // DecimalFormat follows the default locale, so the decimal separator may be a comma.
        DecimalFormat df2 = new DecimalFormat("0.00");

        switch (currentDriver.getUnitSystem()) {
            case METRIC:
                // For example, 12340 m becomes "12.34 KM".
                distance = distance / DIVISOR_METER_TO_KILOMETER;
                plannedDistance = df2.format(distance) + " KM";
                break;
            case NON_METRIC:
                // For example, 12345 m × 0.00062137 ≈ 7.6708, which gives "7.67 MI".
                distance = distance * MULTIPLIER_METER_TO_MILE;
                plannedDistance = df2.format(distance) + " MI";
                break;
            default:
                // Any other unit system yields "0" with no unit.
                plannedDistance = "0";
                break;
        }
        return plannedDistance;
    }

    /**
     * Define {@link #etaStopService}
     *
     * @param pEtaStopService a ETAStopService value
     */
    public void setEtaStopService(ETAStopService pEtaStopService) {
        // Replaces the injected ETAStopService.
        this.etaStopService = pEtaStopService;
    }

    /**
     * Define {@link #stopUtil}
     *
     * @param pStopUtil a StopUtil value
     */
    public void setStopUtil(StopUtil pStopUtil) {
        // Replaces the injected StopUtil.
        this.stopUtil = pStopUtil;
    }

}
