/*
 * Manages a bulk-arrive session, in which a chosen set of stops is arrived and departed together.
 * It marks the stops, stamps them with a new group number, and tells the server through
 * asynchronous requests. Later it arrives, departs, finishes or cancels them as a group. Reads
 * come from BulkArriveDao, and most read methods log a MonetException and return an empty list or
 * false rather than throw. prepareBulkArrive saves the start time in preferences and the group
 * number on the stops. finishBulkArrive reads that start time back, and both finish and cancel
 * build their server paths from the route id and the current group id. Stop persistence and
 * per-stop server calls go through StopService.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.BulkArriveDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.RouteDao;
import com.aldaria.driver.core.domain.BulkArrive;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.ui_binding.StopGeolocationServiceBinder;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Singleton
public class BulkArriveService extends GenericService<Stop> {
    @Inject
    BulkArriveDao bulkArriveDao;

    @Inject
    StopService stopService;

    @Inject
    Preferences preferences;

    @Inject
    RouteDao routeDao;

    @Inject
    RequestNetwork requestNetwork;

    @Inject
    DelayTypeService delayTypeService;

    @Inject
    StopGeolocationServiceBinder stopGeolocationServiceBinder;

    @Inject
    public BulkArriveService() {
    }

    @Override
    protected GenericDao<Stop> getDao() {
        return bulkArriveDao;
    }

    public List<Stop> getPendingStops() {
        List<Stop> stops;
        try {
            stops = bulkArriveDao.getBulkArrivePendingStops();
        } catch (MonetException e) {
            logger.e("Error to get pending stops from database", e);
            stops = Collections.emptyList();
        }
        return stops;
    }

    public List<Stop> getAllStops() {
        List<Stop> stops;
        try {
            stops = bulkArriveDao.getBulkArriveAllStops();
        } catch (MonetException e) {
            logger.e("Error retrieving all the stops", e);
            stops = Collections.emptyList();
        }
        return stops;
    }

    /**
     * The result holds new Stop objects that carry only each not-arrived stop's key, so all other
     * fields are unset. On failure, any stops already collected are dropped in favour of an empty
     * list.
     */
    public List<Stop> getNotArrivedStops() {
        List<Stop> stops;
        try {
            List<Stop> stopKeys = bulkArriveDao.getBulkArriveNotArrivedStops();
            stops = new ArrayList<>();
            for (Stop stopKey : stopKeys) {
                stops.add(createStopByKey(stopKey.getKey()));
            }
        } catch (MonetException e) {
            logger.e("Error to get not arrived stops in bulkarrive", e);
            stops = Collections.emptyList();
        }
        return stops;
    }

    private Stop createStopByKey(String key) {
        Stop stop = new Stop();
        stop.setKey(key);
        return stop;
    }

    public List<Stop> getSearchInAllStops(String searchText) {
        List<Stop> stops;
        try {
            stops = bulkArriveDao.getSearchInAllBulkArriveStops(searchText);
        } catch (MonetException e) {
            logger.e("Error to search stops", e);
            stops = Collections.emptyList();
        }
        return stops;
    }

    public List<Stop> getSearchInPendingStops(String searchText) {
        List<Stop> stops;
        try {
            stops = bulkArriveDao.getSearchInPendingBulkArriveStops(searchText);
        } catch (MonetException e) {
            logger.e("Error to search stops", e);
            stops = Collections.emptyList();
        }
        return stops;
    }

    /**
     * Throws with a translated message when CollectionUtil reports the key list empty. Keys for
     * which StopService returns no stop are skipped, so the result can be shorter than the input.
     * The found stops are flagged and saved in a single update call.
     */
    public List<Stop> updateStopListToBulkArrive(List<String> list) throws MonetException {
        List<Stop> stops = new ArrayList<>();
        if (CollectionUtil.isEmpty(list)) {
            throw new MonetException(i18N.get("bulkarrive.without.stops.error"));
        }
        for (String stopKey : list) {
            Stop stop = stopService.getStop(stopKey);
            if (stop != null) {
                stops.add(stop);
            }
        }
        for (Stop s : stops) {
            s.setBulkArrive(true);
        }
        stopService.update(CollectionUtil.toArray(stops, Stop.class));
        return stops;
    }

    public void updateAllStopsToNotOnBulkArrive() {
        bulkArriveDao.updateAllStopsToNotOnBulkArrive();
    }

    public boolean isInBulkArrive() throws MonetException {
        return bulkArriveDao.isBulkArriveInProgress();
    }

    /**
     * Any nonzero count gives true. A failing count is logged and reported as false, the same as a
     * count of zero.
     */
    public boolean hasArrivedStops() {
        try {
            if (bulkArriveDao.countBulkArriveArrivedStops() != 0) {
                return true;
            }
        } catch (MonetException e) {
            logger.e("Error to count bulk arrive arrived stops", e);
        }

        return false;
    }

    public boolean hasStopsInPending() {
        try {
            if (bulkArriveDao.countBulkArrivePendingStops() != 0) {
                return true;
            }
        } catch (MonetException e) {
            logger.e("Error to count bulk arrive pending stops", e);
        }
        return false;
    }

    public Integer getActualBulkArriveGroupId() {
        return bulkArriveDao.getActualBulkArriveGroupId();
    }

    /**
     * Every not-arrived stop gets one shared arrival time and is saved one by one. Only after all
     * saves does the binder attach geolocation to the whole list. A MonetException partway through
     * leaves the earlier stops saved and skips the geolocation step.
     */
    public void arriveAllNotArrivedStopsInBulkArrive() {
        try {
            List<Stop> notArrivedStops = bulkArriveDao.getBulkArriveNotArrivedStops();
            Date timeStamp = DateUtil.getActualDate();
            for (Stop notArrivedStop : notArrivedStops) {
                notArrivedStop.setActualArrival(timeStamp);
                logger.w("GM_ARRIVE_STOP", "Setting actualArrival to " + timeStamp + " on " + this.getClass().getSimpleName());
                stopService.update(notArrivedStop);
            }
            stopGeolocationServiceBinder.setGeoLocaleForStops(notArrivedStops);
        } catch (MonetException e) {
            logger.e("Error to arrive stops in bulk arrive", e);
        }
    }

    /**
     * Keeps the not-arrived stops that DelayTypeService judges late for arrival. If the query
     * fails, an empty list is returned instead of a partial one.
     */
    public List<Stop> getDelayedStopsInBulkArrive() {
        List<Stop> delayedStops = new ArrayList<>();
        try {
            for (Stop stop : bulkArriveDao.getBulkArriveNotArrivedStops()) {
                if (delayTypeService.isLateForStopArrival(stop)) {
                    delayedStops.add(stop);
                }
            }
        } catch (MonetException e) {
            logger.e("Error getting the delayed stops not in bulk arrival", e);
            delayedStops = Collections.emptyList();
        }
        return delayedStops;
    }

    /**
     * Stops the geolocation service first, then departs each arrived stop. Stops with no
     * bulk-arrive group go through StopService.departStop. Grouped stops only get the shared
     * departure time and a save.
     */
    public void departAllArrivedStopsInBulkArrive() {
        try {
            stopGeolocationServiceBinder.stopService();
            List<Stop> arrivedStops = bulkArriveDao.getBulkArriveArrivedStops();
            Date actualDate = DateUtil.getActualDate();
            for (Stop arrivedStop : arrivedStops) {
                if (arrivedStop.getBulkArriveGroup() == null) {
                    stopService.departStop(arrivedStop);
                } else {
                    arrivedStop.setActualDeparture(actualDate);
                    stopService.update(arrivedStop);
                }
            }
        } catch (MonetException e) {
            logger.e("Error to depart stops in bulk arrive", e);
        }
    }

    public boolean hasNotArrivedStops() {
        try {
            if (bulkArriveDao.countBulkArriveNotArrivedStops() != 0) {
                return true;
            }
        } catch (MonetException e) {
            logger.e("Error to get pending stops from database", e);
        }
        return false;
    }

    /**
     * The stops are stamped with the new group and saved before the service path is built. The
     * path substitutes the value from getActualBulkArriveGroupId. The same timestamp is stored in
     * preferences and sent as the start of the bulk arrive. The request body lists only the
     * checked keys, each wrapped in a key-only Stop.
     */
    public void prepareBulkArrive(List<String> checkedStopsKeys, List<Stop> stops) throws MonetException {
        Date actualDate = DateUtil.getActualDate();
        RequestBuilder requestBuilder = new RequestBuilder();
        BulkArrive bulkArrive = new BulkArrive();
        updateBulkArriveGroupInStops(stops);
        updateBulkArriveStartTime(actualDate);
        String service = getPrepareBulkArriveService();
        bulkArrive.setStartBulkArrive(actualDate);
        bulkArrive.setStopBulkArriveList(createListStopsFromKeys(checkedStopsKeys));
        requestBuilder.setActionType(AldariaServices.BULKARRIVE_PREPARE).setRequestBodySerialized(bulkArrive).setService(service);
        requestNetwork.makeAsyncRequest(requestBuilder.build());
    }

    private void updateBulkArriveStartTime(Date actualDate) {
        // finishBulkArrive reads this preference key back as the start time it sends.
        preferences.addLong("bulkArriveStartTime", actualDate.getTime());
    }

    /**
     * Replaces {routeID} with the id of the first route row and {bulkArriveGroupID} with the
     * current group id. If that lookup throws, service stays null and the request is still built
     * and queued.
     */
    public void cancelBulkArrive() {
        BulkArrive bulkArrive = new BulkArrive();
        bulkArrive.setStartBulkArrive(DateUtil.getActualDate());
        // The not-arrived list is captured here, before updateAllStopsToNotOnBulkArrive runs at
        // the end of the method.
        bulkArrive.setStopBulkArriveList(getNotArrivedStops());
        String service = null;
        try {
            service = AldariaServices.BULKARRIVE_CANCEL.getText().replace("{routeID}",
                    routeDao.queryForFirst("id").getId().toString()).replace("{bulkArriveGroupID}", getActualBulkArriveGroupId().toString());
        } catch (MonetException e) {
            logger.e("", e);
        }
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActionType(AldariaServices.BULKARRIVE_CANCEL).setRequestBodySerialized(bulkArrive).setService(service);
        requestNetwork.makeAsyncRequest(requestBuilder.build());
        updateAllStopsToNotOnBulkArrive();
    }

    public void finishBulkArrive() {
        String service = null;
        BulkArrive bulkArrive = new BulkArrive();
        try {
            // Start time comes from the value prepareBulkArrive stored in preferences, and the end
            // time is the current time.
            bulkArrive.setStartBulkArrive(new Date(preferences.getLong("bulkArriveStartTime")));
            bulkArrive.setEndBulkArrive(DateUtil.getActualDate());
            service = AldariaServices.BULKARRIVE_FINISH.getText().replace("{routeID}",
                    routeDao.queryForFirst("id").getId().toString()).replace("{bulkArriveGroupID}", getActualBulkArriveGroupId().toString());
        } catch (MonetException e) {
            logger.e("", e);
        }
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActionType(AldariaServices.BULKARRIVE_FINISH).setRequestBodySerialized(bulkArrive).setService(service);
        // Each stop in the bulk arrive has its sizes set to delivered and its delivery details
        // sent. The finish request is queued after that, and the signatures are sent last.
        List<Stop> stops = bulkArriveDao.getStopsInBulkArrive();
        treatDeliveryFinishStops(stops);
        requestNetwork.makeAsyncRequest(requestBuilder.build());
        sendSignatures(stops);
    }

    private void sendSignatures(List<Stop> stops) {
        for (Stop stop : stops) {
            stopService.sendStopSignature(stop);
        }
    }

    private void treatDeliveryFinishStops(List<Stop> stops) {
        for (Stop stop : stops) {
            stopService.setSizesToDelivered(stop);
            stopService.sendDeliveryDetails(stop);
        }
    }

    public void updateBulkArriveToProgress() throws MonetException {
        bulkArriveDao.updateBulkArriveToProgress();
    }

    public void updateStopsToBulkArrive() throws MonetException {
        bulkArriveDao.updateStopsToBulkArrive();
    }

    /**
     * Uses the earliest arrival recorded in the in-progress group, or the current time when the
     * DAO returns none. An in-progress group id is required: passing a null Integer to the int
     * parameter throws NullPointerException on unboxing.
     */
    public Long resolveBulkArriveStartTime() throws MonetException {
        Integer currentBulkArriveId = getInProgressBulkArriveGroupId();
        Long firstArrivalFromBulkArriveGroup = getFirstArrivalFromBulkArriveGroup(currentBulkArriveId);
        if (firstArrivalFromBulkArriveGroup == null) {
            firstArrivalFromBulkArriveGroup = DateUtil.getActualDate().getTime();
        }
        return firstArrivalFromBulkArriveGroup;
    }

    private Integer getInProgressBulkArriveGroupId() throws MonetException {
        return bulkArriveDao.getInProgressBulkArriveGroupId();
    }

    private Long getFirstArrivalFromBulkArriveGroup(int inProgressBulkArriveId) throws MonetException {
        return bulkArriveDao.getFirstArrivalFromBulkArriveGroup(inProgressBulkArriveId);
    }

    /**
     * Fills the BULKARRIVE_PREPARE template's {routeID} and {bulkArriveGroupID} placeholders. It
     * returns null if the route or group lookup throws.
     */
    private String getPrepareBulkArriveService() {
        String service = null;
        try {
            service = AldariaServices.BULKARRIVE_PREPARE.getText().replace("{routeID}",
                    routeDao.queryForFirst("id").getId().toString()).replace("{bulkArriveGroupID}", getActualBulkArriveGroupId().toString());
        } catch (MonetException e) {
            logger.e("", e);
        }
        return service;
    }

    private void updateBulkArriveGroupInStops(List<Stop> stops) throws MonetException {
        // The new group number is one more than the largest group currently stored on any stop.
        // For example, if the maximum is 4, every stop passed in gets group 5.
        int bulkArriveGroup = (int) getDao().queryRawValue("select max(bulkarrivegroup) from stop") + 1;
        for (Stop stop : stops) {
            stop.setBulkArriveGroup(bulkArriveGroup);
        }
        stopService.update(CollectionUtil.toArray(stops, Stop.class));
    }

    /**
     * A null key list is passed through as null rather than an empty list. Otherwise each key
     * becomes a new Stop carrying only that key.
     */
    private List<Stop> createListStopsFromKeys(List<String> checkedStopsKeys) {
        List<Stop> stops;
        if (checkedStopsKeys == null) {
            stops = null;
        } else {
            stops = new ArrayList<>();
            for (String stopKey : checkedStopsKeys) {
                Stop s = new Stop();
                s.setKey(stopKey);
                stops.add(s);
            }
        }
        return stops;
    }

    /**
     * True when neither arrived nor pending stops remain. Because a failing count reads as false,
     * errors in both counts also yield true.
     */
    public boolean isBulkArriveCompleted() {
        return !hasArrivedStops() && !hasStopsInPending();
    }
}
