/*
 * Decides whether the driver should be asked for a delay reason. Reasons downloaded from the
 * server are kept through delayTypeDao. Each isLate check needs three things: a matching stored
 * reason, a threshold in the Session configuration, and a planned time. It then asks
 * dateUtil.isOverMinuteRange whether the current time exceeds the planned time by that threshold.
 * The setters replace the injected dateUtil and delayTypeDao.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.DelayTypeDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.DelayType;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.network.DelayTypeNetwork;
import com.aldaria.driver.core.util.DateUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class DelayTypeService extends GenericService<DelayType> {

    @Inject
    DelayTypeDao delayTypeDao;

    @Inject
    DelayTypeNetwork delayTypeNetwork;

    @Inject
    DateUtil dateUtil;

    @Inject
    public DelayTypeService(){}

    /**
     * The server response goes straight to createOrUpdateDelayType; network or storage failures
     * propagate as MonetException.
     */
    public void downloadAndPersistDelayReasons() throws MonetException {
        delayTypeDao.createOrUpdateDelayType(delayTypeNetwork.requestDelayReasons());
    }

    /**
     * Requires Session to hold a configuration, since it is dereferenced without a check. The
     * result is false when no stop delay reason is stored, no threshold is configured or the stop
     * has no planned arrival; otherwise it is the range check against the planned arrival.
     */
    public boolean isLateForStopArrival(Stop stop) {
        Configuration configuration = Session.getSession().getConfiguration();
        Integer stopDelay = configuration.getStopAskDelayGreaterThan();

        return delayTypeDao.hasStopDelayReason() && stopDelay != null && stop.getPlannedArrival() != null &&
                dateUtil.isOverMinuteRange(dateUtil.getCurrentTime(), stop.getPlannedArrival().getTime(), stopDelay);
    }

    /**
     * Follows the same rule as stop arrival, but uses route delay reasons, the route-end threshold
     * and the planned completion time.
     */
    public boolean isLateForRouteComplete(Route route) {
        Configuration configuration = Session.getSession().getConfiguration();
        Integer routeDelay = configuration.getRouteEndAskDelayGreaterThan();

        return hasRouteDelayReason() && routeDelay != null && route.getPlannedComplete() != null &&
                dateUtil.isOverMinuteRange(dateUtil.getCurrentTime(), route.getPlannedComplete().getTime(), routeDelay);
    }

    /**
     * Follows the same rule again, using the route-start threshold and the planned start time.
     */
    public boolean isLateForRouteStart(Route route) {
        Configuration configuration = Session.getSession().getConfiguration();
        Integer routeDelay = configuration.getRouteStartAskDelayGreaterThan();

        return hasRouteDelayReason() && routeDelay != null && route.getPlannedStart() != null &&
                dateUtil.isOverMinuteRange(dateUtil.getCurrentTime(), route.getPlannedStart().getTime(), routeDelay);
    }

    public List<DelayType> getRouteDelayReasons() {
        return delayTypeDao.getRouteDelayReasons();
    }

    public boolean hasRouteDelayReason() {
        return delayTypeDao.hasRouteDelayReason();
    }

    public List<DelayType> getStopDelayReasons() {
        return delayTypeDao.getStopDelayReasons();
    }

    @Override
    protected GenericDao<DelayType> getDao() {
        return delayTypeDao;
    }

    /**
     * Replaces the injected date helper used for the current time and range checks.
     */
    public void setDateUtil(DateUtil dateUtil) {
        this.dateUtil = dateUtil;
    }

    public void setDelayTypeDao(DelayTypeDao delayTypeDao) {
        this.delayTypeDao = delayTypeDao;
    }
}
