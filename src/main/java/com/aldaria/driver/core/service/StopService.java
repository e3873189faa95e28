/*
 * Manages delivery stops on the device: reads and writes them through StopDao, fetches them from
 * the server through StopNetwork, and turns driver actions (arrive, start service, depart, cancel,
 * return, redeliver, clone) into local updates followed by asynchronous requests posted on
 * RequestNetwork. An action method first changes the stored Stop and, where needed, its orders and
 * line items, then builds a small request Stop holding only the changed fields and posts it to a
 * URL built from the Session route id, so a route must be loaded for anything to be queued. Sizes
 * are tracked at stop, order or line-item level depending on the Session configuration's
 * DetailLevel, and several methods branch on that level. Bulk-arrive stops hold back their arrive
 * request until departure, return or redelivery, after which the bulk-arrive group is closed once
 * BulkArriveService reports it complete.
 */
package com.aldaria.driver.core.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.ConfigurationDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.StopDao;
import com.aldaria.driver.core.dao.StopListenerDao;
import com.aldaria.driver.core.domain.AbstractDelivery;
import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.LocationConsignee;
import com.aldaria.driver.core.domain.MobileGPSProvider;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.RequestType;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopPlacement;
import com.aldaria.driver.core.domain.StopPlacementType;
import com.aldaria.driver.core.domain.StopSignature;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.domain.UndeliverableCode;
import com.aldaria.driver.core.domain.dto.StopListParameterDTO;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.network.StopNetwork;
import com.aldaria.driver.core.ui_binding.StopGeolocationServiceBinder;
import com.aldaria.driver.core.util.ArrayUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A single instance is shared through Guice, so the synchronized methods below all lock on that
 * one object.
 */
@Singleton
public class StopService extends GenericService<Stop> {

    @Inject
    StopDao stopDao;

    @Inject
    OrderService orderService;

    @Inject
    LineItemService lineItemService;

    @Inject
    StopListenerDao stopListenerDao;

    @Inject
    ETAStopService etaStopService;

    @Inject
    StopSignatureService stopSignatureService;

    /**
     * Every request built in this class goes through makeAsyncRequest, so the action methods
     * return before any server answer arrives.
     */
    @Inject
    RequestNetwork requestNetwork;
    @Inject
    RouteService routeService;

    /**
     * Stopped when a stop is departed, and given the stop on arrival and on service start.
     */
    @Inject
    StopGeolocationServiceBinder stopGeolocationServiceBinder;

    @Inject
    BulkArriveService bulkArriveService;

    @Inject
    AbstractDeliveryService abstractDeliveryService;

    @Inject
    StopNetwork stopNetwork;

    @Inject
    ConfigurationDao configurationDao;

    /**
     * Used only to show the start-service toast.
     */
    @Inject
    Context context;

    @Inject
    public StopService() {
    }

    /**
     * An empty or null answer from the server for this stop and route means the stop was removed.
     * A network failure is logged and reported as not removed, so a stop is not treated as gone
     * just because the server could not be reached.
     */
    public boolean isRemovedStop(int stopId, int routeId) {
        boolean removed = false;
        try {
            Stop[] stops = stopNetwork.retrieveStopIdByStopIdAndRouteId(stopId, routeId);
            removed = ArrayUtil.isEmpty(stops);
        } catch (MonetException e) {
            logger.e("Error while retrieving stop with id '" + stopId + "'", e);
        }
        return removed;
    }

    /**
     * Returns null when the request fails, so callers must tell a failure apart from an empty
     * array.
     */
    public Stop[] retrieveFullStopsByIds(List<Integer> stopIds) {
        Stop[] stops = null;
        try {
            stops = stopNetwork.retrieveFullStopsByIds(stopIds);
        } catch (MonetException e) {
            logger.e("Error while retrieving full stops with ids '" + stopIds + "'", e);
        }
        return stops;
    }

    /**
     * Wraps the id in a one-element list for the batch call and returns the first element; an
     * empty answer or a failure gives null.
     */
    public Stop retrieveFullStopById(int stopId) {
        try {
            Stop[] retrievedStops = stopNetwork.retrieveFullStopsByIds(Collections.singletonList(stopId));
            if (!ArrayUtil.isEmpty(retrievedStops)) {
                return retrievedStops[0];
            }
        } catch (MonetException e) {
            logger.e("Error while retrieving full stop with id '" + stopId + "'", e);
        }
        return null;
    }

    /**
     * Locks on the service instance, as updateNeededFields does, so a fetch and a push update of
     * stops do not interleave. A failed fetch is logged inside the called method and also yields
     * null here.
     */
    public synchronized Stop retrieveNeededFields(int stopId) throws MonetException {
        Stop[] stops = retrieveNeededFieldsToPushByStopIds(Collections.singletonList(stopId));
        return ArrayUtil.isEmpty(stops) ? null : stops[0];
    }

    public Stop[] retrieveNeededFieldsToPushByStopIds(List<Integer> stopIds) {
        Stop[] stops = null;
        try {
            stops = stopNetwork.retrieveNeededFieldsToPushByStopsIds(stopIds);
        } catch (MonetException e) {
            logger.e("Error while retrieving fields from stops with ids '" + stopIds + "'", e);
        }
        return stops;
    }

    /**
     * Writes the pushed fields through the DAO's push-specific update; failures are logged, not
     * thrown.
     */
    public synchronized void updateNeededFields(Stop stop) {
        try {
            stopDao.updateStopByPush(stop);
        } catch (MonetException e) {
            logger.e("Error updating stops", e);
        }
    }


    /**
     * Needs a loaded route and a non-null stop, otherwise it logs a warning and queues nothing.
     * The stop only supplies the key used in the URL, while requestStop is what gets serialized,
     * so callers put into requestStop just the fields the server should change.
     */
    public void saveStopActionInQueue(AldariaServices stopAction, Stop stop, Stop requestStop) {
        Route route = Session.getSession().getRoute();

        if (route == null) {
            logger.w("Can't save action in queue if there is no route loaded");
            return;
        }

        if (stop == null) {
            logger.w("Can't save stop action if stop is null");
            return;
        }

        // With route id 42 the URL is the ROUTE text, then /42/, then whatever requestNetwork
        // builds from the body, the key and the action.
        String serviceURL = buildURL(stop.getKey(), requestStop, stopAction, route);

        RequestBuilder requestBuilder = new RequestBuilder();
        Request request = requestBuilder.setActionType(stopAction)
                                        .setService(serviceURL)
                                        .setRequestBodySerialized(requestStop).build();
        requestNetwork.makeAsyncRequest(request);
    }

    /**
     * Queues a multipart request: the body is a trimmed copy of the signature and the file at the
     * signature path is attached.
     */
    public void saveStopSignatureInQueue(AldariaServices stopAction, StopSignature stopSignature) {

        String serviceURL = buildSignatureURL(stopAction);

        Request request = new RequestBuilder().setRequestBodySerialized(getSignatureRequest(stopSignature))
                                                 .setService(serviceURL)
                                                 .setActionType(stopAction)
                                                 .setRequestType(RequestType.MULTIPART)
                                                 .setFilePath(stopSignature.getSignaturePath()).build();

        requestNetwork.makeAsyncRequest(request);
    }

    /**
     * Copies only the name and a stop holding just its key, so the serialized body carries no
     * other signature or stop fields.
     */
    private StopSignature getSignatureRequest(StopSignature stopSignature) {
        StopSignature requestSignature = new StopSignature();
        requestSignature.setName(stopSignature.getName());
        requestSignature.setStop(getStopWithKey(stopSignature.getStop()));
        return requestSignature;
    }

    private Stop getStopWithKey(Stop stop) {
        Stop requestStop = new Stop();
        requestStop.setKey(stop.getKey());
        return requestStop;
    }

    private String buildURL(String key, Stop stop, AldariaServices stopAction, Route route) {
        return AldariaServices.ROUTE.getText() + "/" + route.getId() + "/" +
               requestNetwork.buildURL(stop, key, stopAction);
    }

    /**
     * Expects a route in Session; the URL is the ROUTE text, the route id and the action text
     * joined by slashes.
     */
    private String buildSignatureURL(AldariaServices stopAction) {
        Route route = Session.getSession().getRoute();
        return AldariaServices.ROUTE.getText() + "/" + route.getId() + "/" + stopAction.getText();
    }

    /**
     * Uses the current time; arriveStopWithDelay does the work so other callers can pass an
     * earlier arrival time.
     */
    public void arriveStop(Stop stop) {
        arriveStopWithDelay(stop, DateUtil.getActualDate());
    }

    /**
     * Builds a fresh request body for each stop from the same location, so every stop gets its own
     * queued geolocation request.
     */
    public void updatePosition(Location location, List<Stop> stops, AldariaServices aldariaServices) {
        for (Stop stop : stops) {
            Stop requestStop = createStopFromLocation(location, aldariaServices);
            this.saveStopActionInQueue(aldariaServices, stop, requestStop);
        }
    }

    /**
     * Sends only the arrival time, then hands the geolocation binder the stop as re-read by key
     * from the database.
     */
    private void sendArriveStopRequests(Stop stop){
        Stop requestStop = new Stop();
        requestStop.setActualArrival(stop.getActualArrival());

        saveStopActionInQueue(AldariaServices.ARRIVESTOP, stop, requestStop);
        stopGeolocationServiceBinder.setGeoLocaleForStop(getStop(stop.getKey()));
    }

    /**
     * getStop gives null for an unknown key, and that null is passed on to arriveStop.
     */
    public void arriveStop(String stopKey) {
        arriveStop(getStop(stopKey));
    }

    /**
     * Order matters: the geolocation binder is stopped first, a held-back bulk-arrive arrive
     * request is queued before the depart request, empty sizes are filled from planned values
     * before the stop is saved, and the bulk-arrive group is checked only after this stop's own
     * requests are queued. Any exception is logged and ends the sequence at the step that failed.
     */
    public void departStop(Stop stop) {

        try {
            stopSmartGeocodeService();

            // arriveStopWithDelay skips the arrive request for bulk-arrive stops, so it is sent
            // here at departure instead.
            arriveStopIfBulkArrive(stop);
            setSizesToDelivered(stop);

            // The departure time must be stored before sendDepartStopRequests copies it into the
            // request body.
            stop.setActualDeparture(DateUtil.getActualDate());
            this.update(stop);

            // Delivery details are queued before the depart request itself.
            sendDepartStopRequests(stop);

            sendStopSignature(stop);

            validateBulkArrive(stop);

        } catch (Exception e){
            logger.e("Error on stop depart", e);
        }
    }

    /**
     * Runs only for stops in a bulk-arrive group; once BulkArriveService reports the group
     * complete, the group is finished and every stop is cleared of the bulk-arrive flag.
     */
    private void validateBulkArrive(Stop stop){
        if (stop.isBulkArrive() && stop.getBulkArriveGroup() != null){
            if (bulkArriveService.isBulkArriveCompleted()){
                bulkArriveService.finishBulkArrive();
                bulkArriveService.updateAllStopsToNotOnBulkArrive();
            }
        }
    }

    private void stopSmartGeocodeService(){
        stopGeolocationServiceBinder.stopService();
    }

    /**
     * Stores the given time as the arrival and saves it; bulk-arrive stops stop there, and their
     * request and geolocation hand-off wait until arriveStopIfBulkArrive runs on departure, return
     * or redelivery. Errors are logged, not thrown.
     */
    public void arriveStopWithDelay(Stop stop, Date arriveActionTime){
        try {
            stop.setActualArrival(arriveActionTime);

            this.update(stop);

            if (!stop.isBulkArrive()) {
                sendArriveStopRequests(stop);
            }
        } catch (Exception e) {
            logger.e("Error arriving stop: " + stop, e);
        }
    }

    private void sendDepartStopRequests(Stop stop){
        sendDeliveryDetails(stop);
        sendDepartStopRequest(stop);
    }

    private void sendDepartStopRequest(Stop stop) {
        Stop requestStop = new Stop();
        requestStop.setActualDeparture(stop.getActualDeparture());

        saveStopActionInQueue(AldariaServices.DEPARTSTOP, stop, requestStop);
    }

    /**
     * Both the flag and a group are required; a flagged stop without a group has its arrive
     * request neither sent here nor in arriveStopWithDelay.
     */
    private void arriveStopIfBulkArrive(Stop stop){
        if (stop.isBulkArrive() && stop.getBulkArriveGroup() != null) {
            sendArriveStopRequests(stop);
        }
    }

    /**
     * Only queued when a signature is stored for the stop's id.
     */
    public void sendStopSignature(Stop stop){
        StopSignature stopSignature = stopSignatureService.getSignatureByStopId(stop.getId());

        if (stopSignature != null) {
            saveStopSignatureInQueue(AldariaServices.POD_SIGNATURE, stopSignature);
        }
    }

    /**
     * The detail level decides which request carries the sizes: order requests, line-item
     * requests, or a stop-size update; any other level sends nothing.
     */
    public void sendDeliveryDetails(Stop stop) {
        Configuration configuration = Session.getSession().getConfiguration();

        if (configuration.getDetailLevel() == DetailLevel.ORDER) {
            //in this stop we have orders
            orderService.putInQueueRequestOrders(stop.getId());
        } else if (configuration.getDetailLevel() == DetailLevel.LINEITEM) {
            lineItemService.sendLineItemsRequest(stop.getId());
        } else if(configuration.getDetailLevel() == DetailLevel.STOP) {
            updateStopDeliveryDetail(stop);
        }
    }

    /**
     * Fills in only actual sizes that are still null, copying the planned value, so amounts the
     * driver entered are kept. Example: planned 10 with actual null becomes 10, while planned 10
     * with actual 4 stays 4. isDelivery picks the delivery sizes or the pickup sizes, and the
     * other side is left untouched.
     */
    private void setSizesToFullDelivery(AbstractDelivery abstractDelivery){
        if (abstractDelivery.isDelivery()) {
            if (abstractDelivery.getActualSize1() == null) {
                abstractDelivery.setActualSize1(abstractDelivery.getPlannedSize1());
            }

            if (abstractDelivery.getActualSize2() == null) {
                abstractDelivery.setActualSize2(abstractDelivery.getPlannedSize2());
            }

            if (abstractDelivery.getActualSize3() == null) {
                abstractDelivery.setActualSize3(abstractDelivery.getPlannedSize3());
            }
        } else {
            if (abstractDelivery.getActualPickupSize1() == null) {
                abstractDelivery.setActualPickupSize1(abstractDelivery.getPlannedPickupSize1());
            }
            if (abstractDelivery.getActualPickupSize2() == null) {
                abstractDelivery.setActualPickupSize2(abstractDelivery.getPlannedPickupSize2());
            }
            if (abstractDelivery.getActualPickupSize3() == null) {
                abstractDelivery.setActualPickupSize3(abstractDelivery.getPlannedPickupSize3());
            }
        }
    }

    /**
     * Unlike the full-delivery case, this overwrites all three actual sizes on the chosen side
     * with 0, even values already entered.
     */
    private void setSizesToFullUndelivered(AbstractDelivery abstractDelivery){
        if (abstractDelivery.isDelivery()) {
            abstractDelivery.setActualSize1((double) 0);
            abstractDelivery.setActualSize2((double) 0);
            abstractDelivery.setActualSize3((double) 0);
        } else {
            abstractDelivery.setActualPickupSize1((double) 0);
            abstractDelivery.setActualPickupSize2((double) 0);
            abstractDelivery.setActualPickupSize3((double) 0);
        }
    }

    public void departStop(String stopKey) {
        departStop(getStop(stopKey));
    }

    /**
     * Saves the cancel code and zeroed sizes (stop, its orders and their line items) before
     * queuing the request, whose body holds just the code and the cancel time.
     */
    public void cancelStop(Stop stop, Integer cancelCodeID) {
        try {
            CancelCode cancelCode = createCancelCode(cancelCodeID);

            stop.setCancelCode(cancelCode);

            setStopsToCancel(stop);

            update(stop);

            Stop requestStop = new Stop();
            requestStop.setCancelCode(cancelCode);
            requestStop.setActualCancel(DateUtil.getActualDate());

            saveStopActionInQueue(AldariaServices.CANCELSTOP, stop, requestStop);

        } catch (Exception e){
            logger.e("Error canceling stop", e);
        }
    }

    /**
     * Cancelling reuses the undelivered path, which zeroes and saves the stop, its orders and
     * their line items.
     */
    private void setStopsToCancel(Stop stop) throws MonetException {
        setSizesToUndelivered(stop);
    }

    private CancelCode createCancelCode(Integer cancelCodeID) {
        CancelCode cancelCode = new CancelCode();
        cancelCode.setId(cancelCodeID);
        return cancelCode;
    }

    /**
     * Marks each stop found by key locally, then sends one bulk request listing only the keys,
     * with a single cancel code and time. An unknown key makes getStop return null and the
     * resulting exception ends the loop; stops handled before it keep their local changes and no
     * bulk request is queued.
     */
    public void cancelStop(List<String> keys, Integer cancelCodeID) {

        CancelCode cancelCode = createCancelCode(cancelCodeID);

        try {
            List<Stop> requestStops = new ArrayList<>();

            for (String stopKey : keys) {
                Stop stop = getStop(stopKey);

                stop.setCancelCode(cancelCode);

                setStopsToCancel(stop);

                Stop requestStop = new Stop();
                requestStop.setKey(stopKey);
                requestStops.add(requestStop);
            }

            StopListParameterDTO dto = new StopListParameterDTO();
            dto.setStops(requestStops);
            dto.setActualCancel(DateUtil.getActualDate());
            dto.setCancelCode(cancelCode);

            sendBulkRequest(AldariaServices.CANCEL_STOP_BULK, dto);

        } catch (Exception e){
            logger.e("Error canceling stop", e);
        }
    }

    /**
     * Same as the key-based variant but takes Stop objects, so no lookup by key is done before
     * marking them.
     */
    public void cancelStops(List<Stop> stops, Integer cancelCodeID){

        CancelCode cancelCode = createCancelCode(cancelCodeID);

        try {
            List<Stop> requestStops = new ArrayList<>();

            for (Stop stop : stops) {

                stop.setCancelCode(cancelCode);

                setStopsToCancel(stop);

                Stop requestStop = new Stop();
                requestStop.setKey(stop.getKey());

                requestStops.add(requestStop);
            }

            StopListParameterDTO dto = new StopListParameterDTO();
            dto.setActualCancel(DateUtil.getActualDate());
            dto.setCancelCode(cancelCode);
            dto.setStops(requestStops);

            sendBulkRequest(AldariaServices.CANCEL_STOP_BULK, dto);

        } catch (Exception e){
            logger.e("Error canceling stop", e);
        }
    }

    /**
     * Any {routeID} placeholder in the service text is replaced with the loaded route id, so route
     * 42 fills in 42; with no route loaded nothing is queued.
     */
    private void sendBulkRequest(AldariaServices aldariaServices, StopListParameterDTO stops) {

        Route route = Session.getSession().getRoute();

        if (route == null) {
            logger.w("No route loaded");
            return;
        }

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setService(aldariaServices.getText().replace("{routeID}", route.getId().toString()));
        requestBuilder.setActionType(aldariaServices);
        requestBuilder.setRequestBodySerialized(stops);

        requestNetwork.makeAsyncRequest(requestBuilder.build());
    }

    /**
     * Zeroes and saves the stop first, then cascades to its orders and their line items.
     */
    private void setSizesToUndelivered(Stop stop) throws MonetException {
        setSizesToFullUndelivered(stop);
        this.update(stop);
        setStopOrderToUndelivered(stop);
    }

    /**
     * Each order of the stop is zeroed and saved, then its line items are zeroed and saved the
     * same way.
     */
    void setStopOrderToUndelivered(Stop stop) throws MonetException {
        List<Order> orders = orderService.getOrdersFromStop(stop.getId());
        for (Order order : orders) {
            setSizesToFullUndelivered(order);
            orderService.update(order);

            setOrderLineItemsToUndelivered(order);
        }
    }

    private void setOrderLineItemsToUndelivered(Order order) throws MonetException {
        List<LineItem> lineItems = lineItemService.getItemsFromOrder(order.getId());
        for (LineItem lineItem : lineItems) {
            setSizesToFullUndelivered(lineItem);
            lineItemService.update(lineItem);
        }
    }

    /**
     * Only the level matching the configuration is filled: LINEITEM fills the items returned as
     * not treated, order by order; ORDER fills the orders returned as not treated; STOP fills and
     * saves the stop itself. A MonetException is logged and leaves any later orders unfilled.
     */
    public void setSizesToDelivered(Stop stop){

        try {

            Configuration configuration = Session.getSession().getConfiguration();


            if (configuration.getDetailLevel() == DetailLevel.LINEITEM) {

                List<Order> orders = orderService.getOrdersFromStop(stop.getId());

                for (Order order : orders) {
                    List<LineItem> lineItems = lineItemService.getItemsNotTreated(order.getId());

                    for (LineItem lineItem : lineItems) {
                        setSizesToFullDelivery(lineItem);
                    }

                    lineItemService.createOrUpdate(lineItems);
                }
            }

            if (configuration.getDetailLevel() == DetailLevel.ORDER) {

                List<Order> orders = orderService.getOrdersNotTreated(stop.getId());

                for (Order order : orders) {
                    setSizesToFullDelivery(order);
                }

                orderService.createOrUpdate(orders);
            }

            if (configuration.getDetailLevel() == DetailLevel.STOP) {
                    setSizesToFullDelivery(stop);

                this.update(stop);
            }

        } catch (MonetException e) {
            logger.e("", e);
        }
    }

    /**
     * Rolls line-item actual sizes up into each order, saves the orders, then sums the orders into
     * the stop; null sizes count as 0. Example: line items with actualSize1 2.0 and 3.0 give their
     * order 5.0, and two such orders give the stop 10.0. A null stop does nothing.
     */
    public void setSizesFromOrdersAndLineItems(Stop stop) {

        if (stop != null) {
            Double actualSize1 = (double) 0;
            Double actualSize2 = (double) 0;
            Double actualSize3 = (double) 0;
            Double actualPickupSize1 = (double) 0;
            Double actualPickupSize2 = (double) 0;
            Double actualPickupSize3 = (double) 0;

            try {
                List<Order> orders = orderService.getOrdersFromStop(stop.getId());

                for (Order order : orders) {
                    List<LineItem> lineItems = lineItemService.getItemsFromOrder(order.getId());
                    for (LineItem lineItem : lineItems) {
                        if (lineItem.getActualSize1() != null)
                            actualSize1 += lineItem.getActualSize1();

                        if (lineItem.getActualSize2() != null)
                            actualSize2 += lineItem.getActualSize2();

                        if (lineItem.getActualSize3() != null)
                            actualSize3 += lineItem.getActualSize3();

                        if (lineItem.getActualPickupSize1() != null)
                            actualPickupSize1 += lineItem.getActualPickupSize1();

                        if (lineItem.getActualPickupSize2() != null)
                            actualPickupSize2 += lineItem.getActualPickupSize2();

                        if (lineItem.getActualPickupSize3() != null)
                            actualPickupSize3 += lineItem.getActualPickupSize3();
                    }

                    order.setActualSize1(actualSize1);
                    order.setActualSize2(actualSize2);
                    order.setActualSize3(actualSize3);
                    order.setActualPickupSize1(actualPickupSize1);
                    order.setActualPickupSize2(actualPickupSize2);
                    order.setActualPickupSize3(actualPickupSize3);

                    // The accumulators are reset after each order so the next order starts from
                    // zero and the same variables can hold the stop total below.
                    actualSize1 = (double) 0;
                    actualSize2 = (double) 0;
                    actualSize3 = (double) 0;
                    actualPickupSize1 = (double) 0;
                    actualPickupSize2 = (double) 0;
                    actualPickupSize3 = (double) 0;
                }

                orderService.createOrUpdateOrders(orders);

                for (Order order : orders) {
                    if (order.getActualSize1() != null)
                        actualSize1 += order.getActualSize1();

                    if (order.getActualSize2() != null)
                        actualSize2 += order.getActualSize2();

                    if (order.getActualSize3() != null)
                        actualSize3 += order.getActualSize3();

                    if (order.getActualPickupSize1() != null)
                        actualPickupSize1 += order.getActualPickupSize1();

                    if (order.getActualPickupSize2() != null)
                        actualPickupSize2 += order.getActualPickupSize2();

                    if (order.getActualPickupSize3() != null)
                        actualPickupSize3 += order.getActualPickupSize3();
                }


                // A stop total of 0 leaves the stop's current value in place instead of writing 0.
                if (actualSize1 > 0) {
                    stop.setActualSize1(actualSize1);
                }

                if (actualSize2 > 0) {
                    stop.setActualSize2(actualSize2);
                }

                if (actualSize3 > 0) {
                    stop.setActualSize3(actualSize3);
                }

                if (actualPickupSize1 > 0) {
                    stop.setActualPickupSize1(actualPickupSize1);
                }

                if (actualPickupSize2 > 0) {
                    stop.setActualPickupSize2(actualPickupSize2);
                }

                if (actualPickupSize3 > 0) {
                    stop.setActualPickupSize3(actualPickupSize3);
                }
                this.update(stop);

            } catch (MonetException ex) {
                logger.e("", ex);
            }
        }
    }

    public void cancelStop(String key, Integer cancelCodeID){
        cancelStop(getStop(key), cancelCodeID);
    }

    /**
     * Sets the undeliverable code and departure time, zeroes sizes down to the line items, then
     * queues any held-back bulk-arrive request before the return request; the bulk-arrive group is
     * checked last.
     */
    public void returnDelivery(Stop stop, Integer undeliverableCodeID) {
        try {
            UndeliverableCode undeliverableCode = new UndeliverableCode();
            undeliverableCode.setId(undeliverableCodeID);

            stop.setUndeliverableCode(undeliverableCode);
            stop.setActualDeparture(DateUtil.getActualDate());

            setSizesToUndelivered(stop);
            arriveStopIfBulkArrive(stop);

            Stop requestStop = new Stop();
            requestStop.setUndeliverableCode(undeliverableCode);
            requestStop.setActualDeparture(stop.getActualDeparture());

            saveStopActionInQueue(AldariaServices.RETURNDELIVERY, stop, requestStop);

            validateBulkArrive(stop);

        } catch (Exception e) {
            logger.e("Error on stop undeliverable", e);
        }
    }

    public void returnDelivery(String key, Integer undeliverableCodeID){
        returnDelivery(getStop(key), undeliverableCodeID);
    }

    /**
     * Failures are caught and logged here, so the caller gets null rather than the declared
     * exception.
     */
    public Stop[] retrieveStopsFiltered(int routeId, Date lastModificationDate) throws MonetException {
        Stop[] stops = null;
        try {
            stops = stopNetwork.retrieveStopsFiltered(routeId, lastModificationDate);
        } catch (MonetException e) {
            logger.e("", e);
        }

        return stops;
    }

    /**
     * The original stop keeps the undeliverable code and departure time; a fresh copy made by
     * clone becomes its redelivery stop and points back to it as parent. Both links are saved
     * before the request is queued with the copy's key.
     */
    public void redeliveryStop(Stop stop, Integer undeliverableCodeId) {
        try {
            UndeliverableCode undeliverableCode = new UndeliverableCode();
            undeliverableCode.setId(undeliverableCodeId);

            stop.setUndeliverableCode(undeliverableCode);
            stop.setActualDeparture(DateUtil.getActualDate());

            Stop clonedStop = clone(stop);

            stop.setRedeliveryStop(clonedStop);
            update(stop);

            clonedStop.setParentRedeliveryStop(stop);
            update(clonedStop);

            arriveStopIfBulkArrive(stop);

            sendRedeliveryStopRequest(stop, clonedStop.getKey(), undeliverableCode);

            validateBulkArrive(stop);

        } catch (Exception e) {
            logger.e("Error redelivering stop", e);
        }
    }

    /**
     * The body carries the new stop's key, while the URL is built from the original stop's key.
     */
    private void sendRedeliveryStopRequest(Stop stop, String clonedStopKey, UndeliverableCode undeliverableCode) {
        Stop requestStop = new Stop();
        requestStop.setUndeliverableCode(undeliverableCode);
        requestStop.setActualDeparture(stop.getActualDeparture());
        requestStop.setKey(clonedStopKey);

        saveStopActionInQueue(AldariaServices.REDELIVERY, stop, requestStop);
    }

    public void redeliveryStop(String key, Integer undeliverableCodeId){
        redeliveryStop(getStop(key), undeliverableCodeId);
    }

    public Stop cloneStop(String stopKeyToClone){
        return cloneStop(getStop(stopKeyToClone));
    }

    /**
     * The copy is inserted locally with a negative id before the clone request is queued with the
     * new key; the caller receives the local copy.
     */
    public Stop cloneStop(Stop stopToClone){

        Stop stopCloned = clone(stopToClone);

        Stop requestStop = new Stop();
        requestStop.setKey(stopCloned.getKey());

        saveStopActionInQueue(AldariaServices.CLONE, stopToClone, requestStop);

        return stopCloned;
    }

    /**
     * Matches the AKEY column; zero matches, more than one match and a database error all give
     * null. A found stop gets its ETA listeners attached before it is returned.
     */
    public Stop getStop(String key) {
        try {
            List<Stop> stops = stopDao.queryForEq("AKEY", key);
            if (stops != null && stops.size() == 1) {
                Stop stop = stops.get(0);
                stop.setStopEtaListeners(stopListenerDao.getEtaStopsByStopId(stop.getId()));
                return stop;
            }
        } catch (MonetException e) {
            logger.e("Error on trying to get stop by key", e);
        }
        return null;
    }

    /**
     * A null id skips the query and gives null.
     */
    public Stop getStop(Integer id) {
        Stop stop = null;
        if (id != null) {
            try {
                stop = stopDao.queryForId(id);
            } catch (MonetException e) {
                logger.e("Error on trying to get stop by id", e);
            }
        }
        return stop;
    }

    public void insert(Stop stop) {
        try {
            stopDao.create(stop);
        } catch (MonetException e) {
            logger.e("Error creating Stop", e);
        }
    }

    public List<Stop> queryAllStops() {
        List<Stop> list = null;
        try {
            list = stopDao.queryForAll();
        } catch (MonetException e) {
            logger.e("Error to get Stop List", e);
        }
        return list;
    }

    /**
     * Deletes stops, orders, stop listeners and ETA stops in that order; a failure in one skips
     * the deletions after it.
     */
    @Override
    public void deleteAll() {
        try {
            stopDao.deleteAll();
            orderService.deleteAll();
            stopListenerDao.deleteAll();
            etaStopService.deleteAll();
        } catch (MonetException e) {
            logger.e("Error deleting All Stops", e);
        }
    }

    @Override
    protected GenericDao<Stop> getDao(){
        return stopDao;
    }

    public boolean isPendingStops() {
        return getCountPendingStops() != 0;
    }

    /**
     * The count comes straight from the DAO; isPendingStops is true for any nonzero value.
     */
    public int getCountPendingStops() {
        return stopDao.getCountPendingStops();
    }

    public int getCountStopsWithoutLocation(List<String> stopKeys) throws MonetException, SQLException {
        return stopDao.getCountStopsWithoutLocation(stopKeys);
    }

    public List<Stop> getArrivingStops() {
        return stopDao.getArrivingStops();
    }

    public boolean isArrivingStops() {
        return stopDao.isArrivingStops();
    }

    @Override
    public void update(Stop stop) {
        try {
            stopDao.update(stop);
        } catch (MonetException e) {
            logger.e("Error when update stop.", e);
        }
    }

    public void update(Stop[] stops) {
        try {
            stopDao.update(stops);
        } catch (MonetException e) {
            logger.e("Error when update stop.", e);
        }
    }

    /**
     * countOf returns a long that is cast to int; errors give 0.
     */
    public int getCount() {
        int count = 0;
        try {
            count = (int) stopDao.countOf();
        } catch (MonetException e) {
            logger.e("Error when execute query to check exist pending stops...", e);
        }
        return count;
    }

    public List<Order> getOrders(int stopID) {
        return orderService.getOrdersFromStop(stopID);
    }

    public UIState getStopState(String stopKey) {
        Stop stop = this.getStop(stopKey);
        return stop == null ? null : getStopState(stop);
    }

    /**
     * Checks in a fixed order and the first match wins: route arrived at destination, then
     * redelivered, then no arrival and neither canceled nor returned (pre-arrive), then arrived
     * but not departed (pending start service or arrived), and anything else counts as departed.
     * Example: a canceled stop with no arrival skips PRE_ARRIVE and falls through to DEPARTED.
     */
    public UIState getStopState(Stop stop) {
        return  routeService.isArrivedDestination() ? UIState.ROUTE_ARRIVE_DESTINATION
                : stop.isRedelivered() ? UIState.REDELIVERY
                        : stop.getActualArrival() == null && !stop.isCanceled() && !stop.isReturned() ? UIState.PRE_ARRIVE
                                : stop.getActualArrival() != null && stop.getActualDeparture() == null ?
                                      (isPendingService(stop) ? UIState.PENDING_START_SERVICE : UIState.ARRIVED)
                                      : UIState.DEPARTED;
    }

    /**
     * Reads the configuration from the database rather than Session. Pending only for stops that
     * are not bulk-arrive, have type DEPOT, NONE or STOP, have no service time yet, and whose
     * configuration requires the driver to start service; a missing configuration or a null flag
     * means not pending.
     */
    public boolean isPendingService(Stop stop) {
        boolean pending = false;
        Configuration configuration = null;
        try {
            configuration = configurationDao.queryForFirst();
        } catch (MonetException e) {
            logger.e("", e);
        }
        if (!stop.isBulkArrive() && (stop.getStopType().getType() == StopType.Type.DEPOT
                || stop.getStopType().getType() == StopType.Type.NONE
                || stop.getStopType().getType() == StopType.Type.STOP)) {
            if (configuration != null && stop.getActualService() == null &&
                configuration.getDriverMustDoStartService() != null &&
                configuration.getDriverMustDoStartService()) {
                pending = true;
            }
        }
        return pending;
    }

    /**
     * getStop may return null, and that null is passed on to the DAO.
     */
    public List<LocationConsignee> getLocationConsignees(String stopKey) {
        Stop stop = this.getStop(stopKey);
        return this.getLocationConsignees(stop);
    }

    public List<LocationConsignee> getLocationConsignees(Stop stop) {
        return stopDao.getLocationConsignees(stop);
    }

    public List<Stop> getPendingStops() {
        return stopDao.getPendingStops();
    }

    public List<Stop> getAllStops() {
        return stopDao.getAllStops();
    }

    public List<Stop> getSearchInAllStops(String search) {
        return stopDao.getSearchInAllStops(search);
    }

    public List<Stop> getSearchInPendingStops(String search) {
        return stopDao.getSearchInPendingStops(search);
    }

    /**
     * Records the service start time and saves it, then queues the request and passes the stop to
     * the geolocation binder for the service position.
     */
    public void startService(Stop stop) {
        stop.setActualService(DateUtil.getActualDate());
        update(stop);
        sendStartServiceRequests(stop);
    }

    private void sendStartServiceRequests(Stop stop){
        Stop requestStop = new Stop();
        requestStop.setActualService(stop.getActualService());

        saveStopActionInQueue(AldariaServices.START_SERVICE, stop, requestStop);

        stopGeolocationServiceBinder.setGeoLocaleStartService(stop);
    }

    /**
     * True for every stop type except STOP.
     */
    public boolean isPlannedStop(Stop stop) {
        return StopType.Type.STOP != stop.getStopType().getType();
    }

    /**
     * The argument is looked up as a stop key, not as an id.
     */
    public boolean isPlannedStop(String stopId) {
        return isPlannedStop(getStop(stopId));
    }

    /**
     * Copies the stored version of the stop (re-read by key), clears every actual time, code,
     * bulk-arrive setting, redelivery link and actual size, gives it a new key and a negative
     * local id, inserts it and clones the original's orders onto it. Only
     * CloneNotSupportedException is caught, and then null is returned.
     */
    private Stop clone(Stop stopToClone) {
        Stop stop = null;
        try {
            Stop clonedStop = getStop(stopToClone.getKey());
            stop = clonedStop.clone();
            stop.setActualArrival(null);
            stop.setActualDeparture(null);
            stop.setUndeliverableCode(null);
            stop.setParentRedeliveryStop(null);
            stop.setRedeliveryStop(null);
            stop.setOverReasonCode(null);
            stop.setPickupReasonCode(null);
            stop.setCancelCode(null);
            stop.setActualService(null);
            stop.setBulkArriveGroup(null);
            stop.setBulkArrive(false);
            stop.setActualSize1(null);
            stop.setActualSize2(null);
            stop.setActualSize3(null);
            stop.setActualPickupSize1(null);
            stop.setActualPickupSize2(null);
            stop.setActualPickupSize3(null);

            String generatedKey = getUniqueStopKey();

            stop.setKey(generatedKey);
            stop.setId(generateLocalID());

            insert(stop);
            orderService.cloneOrders(stopToClone.getId(), stop);
        } catch (CloneNotSupportedException e) {
            logger.e("Error cloning stop", e);
        }
        return stop;
    }

    /**
     * The key is the current time in milliseconds; if that key is already stored, the clock is
     * read once more.
     */
    private String getUniqueStopKey() {
        String generatedKey = String.valueOf(DateUtil.getActualDate().getTime());
        if (getStop(generatedKey) != null) {
            generatedKey = String.valueOf(DateUtil.getActualDate().getTime());
        }
        return generatedKey;
    }

    /**
     * Starts at 0, takes the smallest stored id, then subtracts one. Ids 5, -2 and -7 give -8; ids
     * 3 and 4 give -1; an empty or unreadable table gives -1.
     */
    private Integer generateLocalID() {
        List<Stop> stops = queryAllStops();
        Integer localId;

        if (stops != null && !stops.isEmpty()) {
            int minID = 0;
            for (Stop stop : stops) {
                if (minID >  stop.getId()) {
                    minID =  stop.getId();
                }
            }
            // Subtracting one puts the new id below the smallest stored id, so it cannot equal any
            // id in the table.
            minID --;
            logger.d("Generating new internal stop id : " + minID);

            localId = minID;
        } else {
            localId = -1;
        }

        return localId;
    }

    /**
     * Only the two geolocation actions produce a body; any other action yields null.
     */
    public Stop createStopFromLocation(Location location, AldariaServices aldariaServices) {

        if (AldariaServices.GEOLOCATION == aldariaServices) {
            return createArriveStopFromGeolocation(location);
        } else if (AldariaServices.GEOLOCATION_START_SERVICE == aldariaServices) {
            return createServiceStopFromGeolocation(location);
        }
        return null;
    }

    /**
     * Accuracy is truncated to whole meters and the coordinates are narrowed to float.
     */
    private Stop createServiceStopFromGeolocation(Location location) {
        Stop stopGeoLocation = new Stop();
        stopGeoLocation.setServiceAccuracyMeters((int) location.getAccuracy());
        stopGeoLocation.setServiceLatitude((float) location.getLatitude());
        stopGeoLocation.setServiceLongitude((float) location.getLongitude());
        stopGeoLocation.setServiceMobileGPSProvider(getCoordinateProvider(location));
        return stopGeoLocation;
    }

    private Stop createArriveStopFromGeolocation(Location location) {
        Stop stopGeoLocation = new Stop();
        stopGeoLocation.setArrivalAccuracyMeters((int) location.getAccuracy());
        stopGeoLocation.setArrivalLatitude((float) location.getLatitude());
        stopGeoLocation.setArrivalLongitude((float) location.getLongitude());
        stopGeoLocation.setArrivalMobileGpsProvider(getCoordinateProvider(location));
        return stopGeoLocation;
    }

    /**
     * The GPS and network providers map to their enum values; any other provider name maps to
     * null.
     */
    private MobileGPSProvider getCoordinateProvider(Location location) {
        return location.getProvider().equals(LocationManager.GPS_PROVIDER) ? MobileGPSProvider.GPS
                : location.getProvider().equals(LocationManager.NETWORK_PROVIDER) ? MobileGPSProvider.NETWORK : null;
    }

    /**
     * AbstractDeliveryService sets the reason code of the given type on the stop, and the stop is
     * then saved.
     */
    public void treatStop(Stop stop, Integer reasonCodeId, ReasonCodeType reasonCodeType) {
        abstractDeliveryService.setReasonCode(stop, reasonCodeId, reasonCodeType);
        update(stop);
    }

    /**
     * Uses the Session configuration; only an explicit TRUE makes the start-service step required.
     */
    public boolean isPendingStartService(Stop stop) {
        return Boolean.TRUE.equals(Session.getSession().getConfiguration().getDriverMustDoStartService())
               && stop.getActualService() == null;
    }

    public boolean isPendingStartService(String stopKey) {
        return isPendingStartService(getStop(stopKey));
    }

    /**
     * Asks the server synchronously to add the stop at the end of the loaded route and returns the
     * stop the server sends back.
     */
    public Stop addStopSync(Stop stop) throws MonetException {
        Route route = Session.getSession().getRoute();
        StopPlacement stopPlacement = new StopPlacement();
        stopPlacement.setPlacement(StopPlacementType.LAST);
        stopPlacement.setStop(stop);

        return stopNetwork.addStopRequest(route, stopPlacement);
    }

    /**
     * Runs the add and a full re-read on an io thread and delivers results on the main thread. The
     * emitted stop is the full server copy fetched by the returned id, which is null if that fetch
     * fails; a MonetException from the add goes to onError.
     */
    public Observable<Stop> addStop(final Stop stop) {
        return Observable.<Stop>create(subscriber -> {
            Stop addedStop = null;
            try {
                addedStop = addStopSync(stop);
                Stop retrievedStop = retrieveFullStopById(addedStop.getId());
                subscriber.onNext(retrievedStop);
            } catch (MonetException e) {
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows a long toast with the localized start.service.mandatory text through the injected
     * context.
     */
    public void showStartServiceMandatoryMessage() {
        Toast.makeText(context, i18N.get("start.service.mandatory"), Toast.LENGTH_LONG).show();
    }

    /**
     * Stop types other than STOP are always confirmed. For STOP types, the ORDER and LINEITEM
     * levels require no pending orders or items, and the STOP level uses the stop's treated flag.
     */
    public boolean isDeliveryConfirmed(Stop stop) {
        boolean confirmed = true;
        if (stop.getStopType().getType() == StopType.Type.STOP) {
            Configuration configuration = Session.getSession().getConfiguration();
            if (configuration.getDetailLevel() == DetailLevel.ORDER) {
                if (orderService.hasPendingOrders(stop.getId())) {
                    confirmed = false;
                }
            } else if (configuration.getDetailLevel() == DetailLevel.LINEITEM) {
                if (lineItemService.hasPendingItemsInStop(stop.getId())) {
                    confirmed = false;
                }
            } else if(configuration.getDetailLevel() == DetailLevel.STOP) {
                confirmed = stop.isTreated();
            }
        }
        return confirmed;
    }

    public int getTotalSuccessfulStops() {
        return this.stopDao.getTotalSuccessfulStops();
    }

    public int getTotalUnsuccessfulStops() {
        return this.stopDao.getTotalUnsuccessfulStops();
    }

    /**
     * Sends nothing unless the stop has an actual delivery or pickup size. The body is the stop's
     * delivery request plus its key and a route holding only the Session route id.
     */
    public void updateStopDeliveryDetail(Stop stop) {

        if (areStopSizesValid(stop)) {
            Stop requestStop = stop.getDeliveryRequest(Stop.class);

            Route requestRoute = new Route();
            requestRoute.setId(Session.getSession().getRoute().getId());


            requestStop.setKey(stop.getKey());
            requestStop.setRoute(requestRoute);

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setRequestBodySerialized(requestStop);
            requestBuilder.setActionType(AldariaServices.STOP_SIZE_UPDATE);
            requestBuilder.setService(AldariaServices.STOP_SIZE_UPDATE.getText());

            requestNetwork.makeAsyncRequest(requestBuilder.build());
        }
    }

    private boolean areStopSizesValid(Stop stop) {
        return stop.hasActualDeliverySize() || stop.hasActualPickupSize();
    }

    /**
     * Passes the batch straight to the DAO; unlike update, errors are thrown to the caller.
     */
    @Override
    public void createOrUpdate(Collection<Stop> stops) throws MonetException {
        stopDao.createOrUpdate(stops);
    }
}
