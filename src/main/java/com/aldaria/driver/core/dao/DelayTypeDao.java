package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.DelayType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class allows to interact with the Delays on db
 */
@Singleton
public class DelayTypeDao extends GenericDao<DelayType> {

    @Inject
    public DelayTypeDao() {
        super(DelayType.class);
    }

    /**
     * Get all the delays reasons that are available (active) to set
     * when a route is delayed
     * @return list of delay reasons, empty on error
     */
    public List<DelayType> getRouteDelayReasons() {
        List<DelayType> list;
        try {
            QueryBuilder<DelayType, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("routeDelay", true).and().eq("enabled", true);
            list = queryBuilder.query();
        } catch (SQLException | MonetException sqlException) {
            logger.e("Error on the route delay query", sqlException);
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Check whether there is any delay reason available (active) to set
     * when a stop is delayed
     * @return true if at least one reason exists, false otherwise or on error
     */
    public boolean hasStopDelayReason() {
        // Starts true and is cleared when the count is zero or the query fails, so an error reads
        // the same as having no reasons.
        boolean hasDelayReasons = true;
        try {
            QueryBuilder<DelayType, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("stopDelay", true).and().eq("enabled", true);
            // Turns the select into a COUNT(*) query, so countOf can run the prepared statement
            // without loading any rows.
            queryBuilder.setCountOf(true);
            long count = getDao().countOf(queryBuilder.prepare());
            if(count <= 0)
                hasDelayReasons = false;
        } catch (SQLException | MonetException sqlException) {
            logger.e("Error getting the count of delay reasons", sqlException);
            hasDelayReasons = false;
        }
        return hasDelayReasons;
    }

    /**
     * Check whether there is any delay reason available (active) to set
     * when a route is delayed
     * @return true if at least one reason exists, false otherwise or on error
     */
    public boolean hasRouteDelayReason() {
        // Uses the same filter as getRouteDelayReasons, so this check and that list stay in
        // agreement.
        boolean hasDelayReasons = true;
        try {
            QueryBuilder<DelayType, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("routeDelay", true).and().eq("enabled", true);
            queryBuilder.setCountOf(true);
            long count = getDao().countOf(queryBuilder.prepare());
            if(count <= 0)
                hasDelayReasons = false;
        } catch (SQLException | MonetException sqlException) {
            logger.e("Error getting the count of delay reasons", sqlException);
            hasDelayReasons = false;
        }
        return hasDelayReasons;
    }

    /**
     * Get all the delays reasons that are available (active) to set
     * when a stop is delayed
     * @return list of delay reasons
     */
    public List<DelayType> getStopDelayReasons() {
        // A query failure yields an immutable empty list, as in getRouteDelayReasons.
        List<DelayType> list;
        try {
            QueryBuilder<DelayType, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("stopDelay", true).and().eq("enabled", true);
            list = queryBuilder.query();
        } catch (SQLException | MonetException sqlException) {
            logger.log("Error on the route delay query", sqlException);
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Saves all given types in one transaction, and a null or empty collection does nothing.
     * Failures are logged and rethrown wrapped in a new MonetException.
     */
    public void createOrUpdateDelayType(Collection<DelayType> delayTypes) throws MonetException {
        try {
            createOrUpdate(delayTypes);
        } catch (MonetException sqlException) {
            logger.e("Error to create Delay reasons", sqlException);
            throw new MonetException(sqlException);
        }
    }
}
