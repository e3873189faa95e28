/*
 * Writes a whole route and everything it carries to the local database inside one transaction. The
 * route row is saved first, then its origin and destination locations, then each stop with its
 * location, stop type, orders, line items, SKUs, UDFs and ETA data. After that the bulk arrive
 * state is refreshed, route UDFs are saved, parent redelivery is set and the assigned helpers are
 * stored. Children get their parent reference set just before they are saved, so each batch
 * service receives fully linked objects. The two public stop methods run the same stop steps for a
 * single stop, outside any transaction opened here.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.database.DatabaseHelper;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.LocationConsignee;
import com.aldaria.driver.core.domain.LocationType;
import com.aldaria.driver.core.domain.LocationUDF;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.RouteUDF;
import com.aldaria.driver.core.domain.Sku;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopUDF;
import com.aldaria.driver.core.domain.dto.RouteHelperAssignment;
import com.aldaria.driver.core.service.synchronization.RouteSynchronizationService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@Singleton
public class SaveRouteService extends GenericService<Route> {

    @Inject AccountTypeService accountTypeService;
    @Inject BulkArriveService bulkArriveService;
    @Inject DatabaseHelper databaseHelper;
    @Inject ETAStopService etaStopService;
    @Inject HelperService helperService;
    @Inject LineItemService lineItemService;
    @Inject LocationConsigneeService locationConsigneeService;
    @Inject LocationService locationService;
    @Inject LocationTypeService locationTypeService;
    @Inject LocationUdfService locationUdfService;
    @Inject LocationOverrideTimeWindowService locationOverrideTimeWindowService;
    @Inject OrderService orderService;
    @Inject RouteService routeService;
    @Inject RouteSynchronizationService routeSynchronizationService;
    @Inject RouteUdfService routeUdfService;
    @Inject SkuService skuService;
    @Inject StopUDFService stopUDFService;
    @Inject StopService stopService;
    @Inject StopTypeService stopTypeService;
    @Inject TimeWindowTypeService timeWindowTypeService;
    @Inject TimeWindowTypeDaysService timeWindowTypeDaysService;

    @Inject
    public SaveRouteService() {
    }


    /**
     * A null route does nothing. All steps run in one ORMLite transaction, so an exception thrown
     * from the callable makes callInTransaction roll back every write done before it.
     */
    public void createOrUpdateRoute(final Route route) throws MonetException {
        // Declared outside the callable so the anonymous class can fill it; it is only used inside
        // the transaction.
        final List<RouteUDF> routeUDFs = new ArrayList<>();
        if (route != null) {
            try {
                TransactionManager transactionManager = new TransactionManager(databaseHelper.getConnectionSource());
                transactionManager.callInTransaction(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                            routeService.createOrUpdate(route);
                            createOrUpdateRouteLocation(route);
                            createOrUpdateStops(route);
                            // Runs only after the stops have been written, so the bulk arrive
                            // service works on the stops just saved.
                            updateBulkArriveInformation();
                            // getUdfs() is iterated with no null check, so a route must carry a
                            // collection, even an empty one. Each UDF gets this route as its
                            // entity before the batch save.
                            for (RouteUDF routeUDF : route.getUdfs()) {
                                routeUDF.setEntity(route);
                                routeUDFs.add(routeUDF);
                            }
                            routeUdfService.createOrUpdateRouteUDFs(routeUDFs);
                            routeSynchronizationService.setParentRedelivery();
                            Collection<RouteHelperAssignment> helperAssignments = route.getHelperAssignments();
                            // Helpers are saved only when there is at least one assignment, and
                            // only the Helper of each assignment is passed on.
                            if (!CollectionUtil.isEmpty(helperAssignments)) {
                                List<Helper> helpers = new ArrayList<>();
                                for (RouteHelperAssignment routeHelperAssignment : helperAssignments) {
                                    helpers.add(routeHelperAssignment.getHelper());
                                }
                                helperService.createOrUpdate(helpers);
                            }
                        } catch (MonetException e) {
                            logger.e("Error to persist Route", e);
                            throw new MonetException("Error to persist route", "route.error.persistence", e);
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                logger.e("Error to persist Route", e);
                throw new MonetException("Error to persist route", "route.error.persistence", e);
            }
        }
    }

    /**
     * Origin and destination are handled independently, so a route with only one of them still
     * saves that one.
     */
    private void createOrUpdateRouteLocation(Route route) throws MonetException {
        if (route.getOrigin() != null) {
            createOrUpdateLocation(route.getOrigin());
        }
        if (route.getDestination() != null) {
            createOrUpdateLocation(route.getDestination());
        }
    }

    /**
     * A null stop collection skips every stop step, including the batch save. For each stop the
     * dependent records are written first, and all stops are saved together at the end.
     */
    private void createOrUpdateStops(Route route) throws MonetException {
        List<Stop> stopsToPersist = new ArrayList<>();
        Collection<Stop> stops = route.getStops();
        if (stops != null) {
            try {
                for (final Stop stop : stops) {
                    // The route link is set before the stop's details are written, so every stop
                    // in the batch points at the route being saved.
                    stop.setRoute(route);
                    stopsToPersist.add(stop);
                    createOrUpdateStopInformation(stop);
                }
                stopService.createOrUpdate(stopsToPersist);
            } catch (MonetException e) {
                logger.e("Error to persist Stop", e);
                throw new MonetException(e);
            }
        }
    }

    /**
     * The stored state is first moved to progress; only if a bulk arrive is then active is its
     * start time saved under "bulkArriveStartTime" and the stops updated.
     */
    private void updateBulkArriveInformation() throws MonetException {
        bulkArriveService.updateBulkArriveToProgress();
        if (bulkArriveService.isInBulkArrive()) {
            SharedPreferenceHelper.setLong("bulkArriveStartTime", bulkArriveService.resolveBulkArriveStartTime());
            bulkArriveService.updateStopsToBulkArrive();
        }
    }

    /**
     * A null location or one without an id is skipped entirely, including its type, consignees and
     * UDFs. The location type is written before the location, and the time window checks run last.
     */
    private void createOrUpdateLocation(Location location) throws MonetException {
        if (location != null && location.getId() != null) {
            try {
                createOrUpdateLocationType(location.getLocationType());
                locationService.createOrUpdate(location);
                createOrUpdateAccountType(location);
                createOrUpdateLocationConsignees(location);
                createOrUpdateLocationUdfs(location);
                timeWindowTypeService.validateAndUpdateTimeWindowType(location.getTimeWindowType());
                timeWindowTypeDaysService.validateAndUpdateTimeWindowTypeDays(location.getTimeWindowType());
                locationOverrideTimeWindowService.validateAndUpdateLocationOverrideTimeWindow(location);
            } catch (MonetException e) {
                logger.d("Error to persist Location", e);
                throw new MonetException(e);
            }
        }
    }

    private void createOrUpdateLocationType(LocationType locationType) throws MonetException {
        locationTypeService.createOrUpdate(locationType);
    }

    /**
     * getUdfs() must not be null. Each UDF is linked back to the location before the whole list is
     * handed to the UDF service in one call.
     */
    private void createOrUpdateLocationUdfs(Location location) throws MonetException {
        Collection<LocationUDF> locationUDFs = new ArrayList<>();
        for (LocationUDF locationUDF : location.getUdfs()) {
            locationUDF.setEntity(location);
            locationUDFs.add(locationUDF);
        }
        locationUdfService.createOrUpdateLocationUDFs(locationUDFs);
    }

    /**
     * Like the UDFs, every consignee is linked to its location first, and getConsignees() must not
     * be null.
     */
    private void createOrUpdateLocationConsignees(Location location) throws MonetException {
        Collection<LocationConsignee> auxLocationConsignee = new ArrayList<>();
        for (LocationConsignee consignee : location.getConsignees()) {
            consignee.setLocation(location);
            auxLocationConsignee.add(consignee);
        }
        locationConsigneeService.createOrUpdateLocationConsignee(auxLocationConsignee);
    }

    private void createOrUpdateAccountType(Location location) throws MonetException {
        if (location.getAccountType() != null) {
            accountTypeService.createOrUpdate(location.getAccountType());
        }
    }

    /**
     * Saves one stop outside any transaction started here: its details first, then the stop row.
     */
    public void createOrUpdateStop(Stop stop) throws MonetException {
        createOrUpdateStopInformation(stop);
        stopService.createOrUpdate(stop);
    }

    /**
     * Order of writes: location, stop type, orders (with their line items and SKUs), stop UDFs,
     * then ETA data. Stop UDFs go through createIfNotExists, while orders go through
     * createOrUpdate. Any failure is logged and rethrown wrapped.
     */
    public void createOrUpdateStopInformation(Stop stop) throws MonetException {
        List<Order> orders = new ArrayList<>();
        List<StopUDF> stopUDFs = new ArrayList<>();
        try {
            createOrUpdateLocation(stop.getLocation());
            stopTypeService.createOrUpdate(stop.getStopType());
            // Line items of each order are persisted while iterating, before the whole order list
            // is saved.
            for (Order order : stop.getOrders()) {
                order.setStop(stop);
                orders.add(order);
                persistLineItems(order.getLineItems(), order);
            }
            orderService.createOrUpdateOrders(orders);
            for (StopUDF stopUDF : stop.getUdfs()) {
                stopUDF.setEntity(stop);
                stopUDFs.add(stopUDF);
            }
            stopUDFService.createIfNotExists(stopUDFs);
            // The ETA service is called only when the stop has listeners, and it receives a
            // one-element list holding this stop.
            if (!CollectionUtil.isEmpty(stop.getStopEtaListeners())) {
                etaStopService.applyFieldsAndPersist(Collections.singletonList(stop));
            }
        } catch (MonetException e) {
            logger.e("Error to persist Stop", e);
            throw new MonetException(e);
        }
    }

    /**
     * The SKUs of all items are saved before the items that reference them. Duplicate SKUs across
     * items are passed as they are, and each item gets the order as its parent.
     */
    private void persistLineItems(Collection<LineItem> lineItems, Order order) throws MonetException {
        List<Sku> skus = new ArrayList<>();
        for (LineItem item : lineItems) {
            skus.add(item.getSku());
            item.setOrder(order);
        }
        skuService.createIfNotExists(skus);
        lineItemService.createIfNotExists(lineItems);
    }

    @Override
    protected GenericDao<Route> getDao() {
        return null;
    }


}
