/*
 * Polls the server for the loaded route and reconciles it with local storage. sync first
 * classifies route-level changes in compareRouteForChanges and acts on them in verifyRouteChanges.
 * When the route still has stops, it builds keyed maps of local and downloaded stops for
 * synchronizeStops. That method collects deletions, modifications and additions into shared
 * instance lists, writes them through StopDao, notifies the UI binder and deletes requests of
 * cancelled or deleted stops. The shared lists are reset at the start of each pass, and sync is
 * synchronized, so passes do not interleave.
 */
package com.aldaria.driver.core.service.synchronization;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocationDao;
import com.aldaria.driver.core.dao.OrderDao;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.dao.RouteDao;
import com.aldaria.driver.core.dao.StopDao;
import com.aldaria.driver.core.dao.StopTypeDao;
import com.aldaria.driver.core.domain.NotificationAction;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopChange;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.ETAStopService;
import com.aldaria.driver.core.service.GenericService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.ui_binding.SynchronizationServiceBinder;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.StopUtil;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Singleton
public class RouteSynchronizationService extends GenericService<Route> {

    /**
     * These lists are filled during one synchronizeStops pass and cleared by prepareStopSync
     * before the next. Other methods reading them only see the latest pass.
     */
    private final List<StopChange> overallChanges = new ArrayList<>();

    private final List<Stop> deletedStops = new ArrayList<>();
    private final List<Stop> modifiedStops = new ArrayList<>();
    private final List<Stop> newStops = new ArrayList<>();

    @Inject
    ETAStopService etaStopService;

    @Inject
    OrderService orderService;

    @Inject
    RouteService routeService;

    @Inject
    StopService stopService;

    @Inject
    LoginService loginService;

    @Inject
    StopDao stopDao;

    @Inject
    RouteDao routeDao;

    @Inject
    RequestDao requestDao;

    @Inject
    StopUtil stopUtil;

    @Inject
	ConfigurationService configurationService;

    @Inject
    SynchronizationServiceBinder synchronizationServiceBinder;

	@Inject
	StopTypeDao stopTypeDao;

	@Inject
	LocationDao locationDao;

	@Inject
	OrderDao orderDao;

    @Inject
    public RouteSynchronizationService() {
        super();
    }

    @Override
    protected GenericDao<Route> getDao() {
        return routeDao;
    }

    /**
     * Route-level handling runs before the stop branch, so a completed or removed route has its
     * data cleaned and stops are not synced. A null retrieved route takes the first branch even
     * when it was reported as removed.
     */
    public synchronized void sync() throws MonetException {
        Route loadedRoute = routeService.getLoadedRouteColumns("id", "last_modification_date");
        Route retrievedRoute = routeService.retrieveRouteFromNetworkToPolling(loadedRoute.getId(), loadedRoute.getLastModificationDate());

        NotificationAction action = verifyRouteChanges(retrievedRoute);


        if (retrievedRoute == null) {
            logger.w("GM_POLLING", "`route and stops` polling finished because route is null");
        } else if (action == NotificationAction.COMPLETE_ROUTE) {
            logger.w("GM_POLLING", "`route and stops` polling finished because route is completed");
        } else if (retrievedRoute.getStops() != null && retrievedRoute.getStops().size() > 0) {
	        List<Stop> persistedStops = stopDao.getAllStops();
            // Both maps use the same stopUtil.asMap keys, so a local and a downloaded stop are
            // paired when their keys are equal.
            Map<String, Stop> downloadedStops = stopUtil.asMap(new ArrayList<>(retrievedRoute.getStops()));
            Map<String, Stop> currentStops = stopUtil.asMap(persistedStops);

            synchronizeStops(currentStops, downloadedStops);
        } else {
            logger.w("GM_POLLING", "`route and stops` polling finished without changes");
        }
    }

    /**
     * Loads only the id and actual-time columns needed by the status checks below.
     */
    public NotificationAction compareRouteForChanges(Route retrievedRoute) {
        Route loadedRoute = routeService.getLoadedRouteColumns("id", "actualStart", "actualDeparture", "actualArrival", "actualComplete");

        return compareRouteForChanges(loadedRoute, retrievedRoute);
    }

    public NotificationAction compareRouteForChanges(Route loadedRoute, Route retrievedRoute) {
        logger.i("GM_POLLING", "Loaded route is:\n" + loadedRoute);
        logger.i("GM_POLLING", "--------------------------------------------------------");
        logger.i("GM_POLLING", "Retrieved route is:\n" + retrievedRoute);

        // Only the first matching case is returned, checked in this order: complete, arrive,
        // depart, start. Example: if the retrieved route is both completed and arrived while the
        // loaded one is neither, the result is COMPLETE_ROUTE. A null loaded route always gives
        // NONE.
        return loadedRoute == null ? NotificationAction.NONE :
                retrievedRoute == null && routeService.isRemovedRoute(loadedRoute.getId()) ? NotificationAction.REMOVE_ROUTE :
                retrievedRoute != null && retrievedRoute.isCompleted() && !loadedRoute.isCompleted() ? NotificationAction.COMPLETE_ROUTE :
                retrievedRoute != null && retrievedRoute.isArrivedOrigin() && !loadedRoute.isArrivedOrigin() ? NotificationAction.ARRIVE_ROUTE :
                retrievedRoute != null && retrievedRoute.isDepartedOrigin() && !loadedRoute.isDepartedOrigin() ? NotificationAction.DEPART_ROUTE :
                retrievedRoute != null && retrievedRoute.isStarted() && !loadedRoute.isStarted() ? NotificationAction.START_ROUTE :
                NotificationAction.NONE;
    }

    /**
     * Acts on the classified change. Remove and complete wipe route data and disable the route
     * preview before notifying. Arrive, depart and start copy the retrieved route fields locally
     * and then notify.
     */
    private NotificationAction verifyRouteChanges(Route retrievedRoute) throws MonetException {
        NotificationAction action = compareRouteForChanges(retrievedRoute);

        switch (action) {
            case REMOVE_ROUTE:
                loginService.cleanRouteData();

		        configurationService.disableRoutePreview();

                synchronizationServiceBinder.notifyRemovedRoute();
                break;
            case COMPLETE_ROUTE:
                loginService.cleanRouteData();

		        configurationService.disableRoutePreview();

                synchronizationServiceBinder.notifyCompletedRoute(retrievedRoute);
                break;
            case ARRIVE_ROUTE:
                routeService.updateRouteFields(retrievedRoute);

                synchronizationServiceBinder.notifyArrivedRoute(retrievedRoute);
                break;
            case DEPART_ROUTE:
                routeService.updateRouteFields(retrievedRoute);

                synchronizationServiceBinder.notifyDepartedRoute(retrievedRoute);
                break;
            case START_ROUTE:
                routeService.updateRouteFields(retrievedRoute);

                synchronizationServiceBinder.notifyStartedRoute(retrievedRoute);
                break;
            default: break;
        }

        return action;
    }

    /**
     * Each check may change current in place and add a tag. The order matters: the clone check
     * runs first because it replaces the id. The arrive check runs before the depart check, so an
     * arrival set in this pass lets the depart check fire in the same pass. The result is null
     * when no tag was added.
     */
    public StopChange checkForChanges(Stop current, Stop downloaded) throws SQLException {
        StopChange stopChanged = null;

        if (current != null && downloaded != null) {
            List<String> changes = new ArrayList<>();

            checkForClonedStop(current, downloaded, changes);
            checkForCompletedStop(current, downloaded, changes);
	        checkForArrivedStop(current, downloaded, changes);
            checkForDepartedStop(current, downloaded, changes);
            checkForCanceledStop(current, downloaded, changes);
            checkForReturnedStop(current, downloaded, changes);
            checkForReorderedStop(current, downloaded, changes);
	        checkForRedeliveryStop(current, downloaded, changes);

            stopChanged = new StopChange(current, changes.toArray(new String[changes.size()]));

            if (!(changes.size() > 0)) {
                stopChanged = null;
            }
        }

        return stopChanged;
    }

    /**
     * The stop's id is changed in place and the old row is replaced. The tag is added even if
     * updateClonedStopId logged an error.
     */
    public void checkForClonedStop(Stop current, Stop downloaded, List<String> changes) {
        //if the stop was cloned it means the current stop id < 0 and the downloaded stop already has an id
        if (current.getId() < 0 && downloaded.getId() != null) {
            Integer oldId = current.getId();
            current.setId(downloaded.getId());

            updateClonedStopId(oldId, current);
            changes.add("clonedStop");
        }
    }

    /**
     * Applies only when the local stop has neither an arrival nor a departure time. A partly
     * progressed local stop is left to the arrive and depart checks.
     */
    public void checkForCompletedStop(Stop current, Stop downloaded, List<String> changes) {
        if (current.getActualArrival() == null && current.getActualDeparture() == null && stopUtil.isCompleted(downloaded) && !stopUtil.isCompleted(current)) {
            current.setActualArrival(downloaded.getActualArrival());
            current.setActualDeparture(downloaded.getActualDeparture());
            changes.add("completedStop");
        }
    }

    public void checkForCanceledStop(Stop current, Stop downloaded, List<String> changes) {
        if (stopUtil.isCanceledStop(downloaded) && !stopUtil.isCanceledStop(current)) {
            current.setCancelCode(downloaded.getCancelCode());
            changes.add("cancelledStop");
        }
    }

    /**
     * Copies the undeliverable code together with both actual times so the local stop matches the
     * server's returned state.
     */
    public void checkForReturnedStop(Stop current, Stop downloaded, List<String> changes) {
        if (stopUtil.isReturned(downloaded) && !stopUtil.isReturned(current)) {
            current.setUndeliverableCode(downloaded.getUndeliverableCode());
            current.setActualArrival(downloaded.getActualArrival());
            current.setActualDeparture(downloaded.getActualDeparture());
            changes.add("returnedStop");
        }
    }

	/**
	 * Skipped when the local stop is already completed, so completion is never downgraded to an
	 * arrival.
	 */
	public void checkForArrivedStop(Stop current, Stop downloaded, List<String> changes) {
		if (!stopUtil.isCompleted(current) && stopUtil.isArrivedStop(downloaded) && !stopUtil.isArrivedStop(current)) {
			current.setActualArrival(downloaded.getActualArrival());
			changes.add("arrivedStop");
		}
	}

	/**
	 * Requires a local arrival time. That time may have just been set by the arrive check earlier
	 * in the same checkForChanges pass.
	 */
	public void checkForDepartedStop(Stop current, Stop downloaded, List<String> changes) {
		if (current.getActualArrival() != null && stopUtil.isDeparted(downloaded) && !stopUtil.isDeparted(current)) {
			current.setActualDeparture(downloaded.getActualDeparture());
			changes.add("departedStop");
		}
	}

    /**
     * A null downloaded sequence number never overwrites the local one. Example: local 3,
     * downloaded 5 sets 5 and tags the stop as reordered.
     */
    public void checkForReorderedStop(Stop current, Stop downloaded, List<String> changes) {
        if (downloaded.getPlannedSequenceNum() != null && !downloaded.getPlannedSequenceNum().equals(current.getPlannedSequenceNum())) {
            current.setPlannedSequenceNum(downloaded.getPlannedSequenceNum());
            changes.add("reorderedStop");
        }
    }

	/**
	 * Copies the redelivery link together with the undeliverable code and the times, so
	 * setParentRedelivery can later link the child back.
	 */
	public void checkForRedeliveryStop(Stop current, Stop downloaded, List<String> changes) {
		if (stopUtil.isRedelivered(downloaded) && !stopUtil.isRedelivered(current)) {
			current.setRedeliveryStop(downloaded.getRedeliveryStop());
			current.setUndeliverableCode(downloaded.getUndeliverableCode());
			current.setActualArrival(downloaded.getActualArrival());
			current.setActualDeparture(downloaded.getActualDeparture());
			changes.add("redeliveryStop");
		}
	}

    /**
     * The new row is created and the orders are cloned from the old id before the old row is
     * deleted. Orders are copied while the old stop still exists. Failures are logged and not
     * rethrown, so the sync pass continues.
     */
    public void updateClonedStopId(int oldStopId, Stop newStop) {
        try {
            newStop.setRoute(Session.getSession().getRoute());
            stopDao.create(newStop);
            orderService.cloneOrders(oldStopId, newStop);
            stopDao.deleteById(oldStopId);
        } catch (MonetException e) {
            logger.e("GM_POLLING", "Error on trying to update the cloned stop id", e);
        }
    }

    public void prepareStopSync() {
        //stop changes
        overallChanges.clear();

        //dataSync arrays
        deletedStops.clear();
        modifiedStops.clear();
        newStops.clear();
    }

    /**
     * Detection runs fully before any database write. Listeners are notified after the writes.
     * Requests are removed last, using the same change list.
     */
    private void synchronizeStops(Map<String, Stop> currentStops, Map<String, Stop> downloadedStops) throws MonetException {
        prepareStopSync();

        checkForChangedStops(currentStops, downloadedStops);
        checkForNewStops(currentStops, downloadedStops);

        applyStopChanges(deletedStops, modifiedStops, newStops);

        synchronizationServiceBinder.notifyStopChanges(overallChanges);

        removeDeletedAndCanceledStopsFromRequestPool(overallChanges);
    }

    /**
     * Iterates local stops. A local stop missing from the download counts as deleted only when its
     * id is positive. A matched stop is compared field by field and, if changed, the mutated local
     * object is queued for update.
     */
    private void checkForChangedStops(Map<String, Stop> currentStops, Map<String, Stop> downloadStops) {
        for (Map.Entry<String, Stop> entry : currentStops.entrySet()) {
            Stop currentStop = entry.getValue();

            //if the current stop is missing from the downloaded stops it was deleted
            if (!downloadStops.containsKey(entry.getKey())) {
                //stops with id < 0 are temporary and not yet synchronized, so they are kept and not reported as deleted
                if (currentStop.getId() > 0) {
                    // Id 0 is also neither deleted nor reported.
                    deletedStops.add(entry.getValue());
                    overallChanges.add(new StopChange(entry.getValue(), new String[]{"deletedStop"}));
                }
            //otherwise detect which changes the stop has, apply them and report the modified stop
            } else {
                try {
                    StopChange modifiedStop = checkForChanges(entry.getValue(), downloadStops.get(entry.getKey()));

                    if (modifiedStop != null) {
                        modifiedStops.add(modifiedStop.getStop());
                        overallChanges.add(modifiedStop);
                    }
                } catch (SQLException e) {
                    logger.e("GM_POLLING", "Error on comparing stop changes", e);
                }
            }
        }
    }

    /**
     * Each downloaded key with no local counterpart is fetched again as a full stop by id. A null
     * result is skipped silently. A null local map treats every downloaded stop as new.
     */
    private void checkForNewStops(Map<String, Stop> currentStops, Map<String, Stop> downloadStops) throws MonetException {
        for (Map.Entry<String, Stop> entry : downloadStops.entrySet()) {
            if (currentStops == null || !currentStops.containsKey(entry.getKey())) {
                int stopId = entry.getValue().getId();
                Stop stop = stopService.retrieveFullStopById(stopId);

                if (stop != null) {
                    //before we store the new stop we need to store all stop relationships ids
                    updateStopDependencies(stop);
                    stop.setRoute(Session.getSession().getRoute());

                    newStops.add(stop);
                    overallChanges.add(new StopChange(stop, new String[]{"newStop"}));
                }
            }
        }
    }

    /**
     * Requests are looked up by the stop's key. Deleted stops are already removed from StopDao at
     * this point, but the key is still read from the in-memory stop.
     */
    private void removeDeletedAndCanceledStopsFromRequestPool(List<StopChange> overallChanges) throws MonetException {
        //remove requests from canceled and deleted stops
        for (StopChange change : overallChanges) {
            if (change.isCancelledOrDeleted()) {
                List<Request> requestsFromStop = requestDao.queryRequestsFromStop(change.getStop().getKey());
                requestDao.delete(requestsFromStop);
            }
        }
    }

    /**
     * Deletes run first, then updates, then creates. ETA data is persisted only for new stops
     * whose listener collection is not empty. Parent redelivery links are set last, so they can
     * resolve stops created in this pass.
     */
    private void applyStopChanges(List<Stop> deleted, List<Stop> modified, List<Stop> added) throws MonetException {
        for (Stop deletedStop : deleted) {
	        stopDao.delete(deletedStop);
        }

        for (Stop modifiedStop : modified) {
	        stopDao.update(modifiedStop);
        }

        for (Stop newStop : added) {
	        stopDao.create(newStop);

            if (!CollectionUtil.isEmpty(newStop.getStopEtaListeners())) {
                //persist the ETA information of the new stop's listeners
                etaStopService.applyFieldsAndPersist(Collections.singletonList(newStop));
            }
        }

	    setParentRedelivery();
    }

	/**
	 * Location and stop type are written before the stop itself. Each order is given a
	 * back-reference to the stop before it is saved.
	 */
	public void updateStopDependencies(Stop stop) throws MonetException {
		locationDao.createOrUpdate(stop.getLocation());
		stopTypeDao.createOrUpdate(stop.getStopType());

		for (Order order : stop.getOrders()) {
			order.setStop(stop);
			orderDao.createOrUpdate(order);
		}
	}

	/**
	 * For every stop that points to a redelivery stop, sets the reverse link on that redelivery
	 * stop unless it already has a parent. Errors are logged and not rethrown.
	 */
	public void setParentRedelivery() {
		try {
			List<Stop> redeliveryStops = stopDao.getParentRedeliveryStops();

			if (redeliveryStops != null) {
				for (Stop stop : redeliveryStops) {
					Stop updatedStop = stopDao.queryForId(stop.getRedeliveryStop().getId());

					if (updatedStop != null && updatedStop.getParentRedeliveryStop() == null) {
						updatedStop.setParentRedeliveryStop(stop);
						stopDao.update(updatedStop);
					}
				}
			}
		} catch (MonetException e) {
			logger.e("GM_POLLING", "Error on Set Parent Redelivery", e);
		}
	}

    /**
     * Setters let these collaborators be replaced after construction in place of the injected
     * ones.
     */
    public void setStopUtil(StopUtil stopUtil) {
        this.stopUtil = stopUtil;
    }

    public void setStopDao(StopDao stopDao) {
        this.stopDao = stopDao;
    }

    public void setOrderService(OrderService orderService) { this.orderService = orderService; }

    /**
     * The logger field is inherited from GenericService, since it is not declared in this class.
     */
    public void setLogger(Logger logger) { this.logger = logger; }
}
