/*
 * Queries and flags stops taking part in bulk arrival, where stops share a bulkArriveGroup number
 * and a bulkArrive flag marks them active. The newest group is the highest group number in the
 * stop table, and the raw count and update methods build their SQL around that value. The private
 * builders split flagged, open stops into not yet arrived and arrived; each count method shares
 * one builder with its list method, so a count matches the size of the list read from the same
 * data. Read errors are wrapped in MonetException, except where a method logs and returns an empty
 * list, null or nothing.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Stop;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Singleton
public class BulkArriveDao extends StopDao {

    @Inject
    public BulkArriveDao() {

    }

    /**
     * Only id, bulkArriveGroup and actualArrival are loaded, so other fields of the returned stops
     * stay unset, and departed stops are left out.
     */
    public List<Stop> getStopsWithBulkArriveGroup(int bulkArriveGroup) throws MonetException {

        try {
            QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();

            queryBuilder.selectColumns("id", "bulkArriveGroup", "actualArrival");

            return queryBuilder.where()
                    .isNull("actualDeparture")
                    .and().eq("bulkArriveGroup", bulkArriveGroup)
                    .query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public Integer getInProgressBulkArriveGroupId() throws MonetException {

        try {
            // max over the whole stop table gives the newest group. The long from queryRawValue is
            // narrowed to int, and updateBulkArriveToProgress skips its update when this returns
            // 0.
            return (int) getDao().queryRawValue("select max(bulkArriveGroup) from stop");
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns null when no stop of the group has an arrival. Only actualArrival
     * is loaded.
     */
    public Long getFirstArrivalFromBulkArriveGroup(int bulkArriveGroupId) throws MonetException {

        QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();
        queryBuilder.selectColumns("actualArrival");

        try {
            // Ascending order with null arrivals excluded puts the earliest arrival first; for
            // example, arrivals of 5000 and 3000 ms return 3000.
            queryBuilder.orderBy("actualArrival", true);
            List<Stop> stops = queryBuilder.where().eq("bulkArriveGroup", bulkArriveGroupId)
                    .and().isNotNull("actualArrival").query();

            if (!stops.isEmpty()) {
                Stop stopWithFirstArrival = stops.get(0);

                Date actualArrival = stopWithFirstArrival.getActualArrival();
                if (actualArrival != null) {
                    return actualArrival.getTime();
                }
            }
            return null;
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public List<Stop> getStopsInBulkArrive() {
        List<Stop> stops;

        try {
            QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();
            // Both the flag and a group number are required, so a flagged stop with no group is
            // not returned. Any failure is logged and yields an empty list instead of an
            // exception.
            queryBuilder.where().eq("bulkArrive", true).and().isNotNull("bulkArriveGroup");

            queryBuilder.orderBy("plannedSequenceNum", true);

            stops = queryBuilder.query();
        } catch (SQLException | MonetException e) {
            logger.e("Error to get stops", e);

            stops = Collections.emptyList();
        }

        return stops;
    }

    public long countBulkArriveNotArrivedStops() throws MonetException {

        try {
            return getQueryBuilderBulkArriveNotArrivedStops().countOf();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public List<Stop> getBulkArriveNotArrivedStops() throws MonetException {

        try {
            return getQueryBuilderBulkArriveNotArrivedStops().query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public List<Stop> getBulkArriveArrivedStops() throws MonetException {

        try {
            return getQueryBuilderBulkArriveArrivedStops().query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public long countBulkArriveArrivedStops() throws MonetException {

        try {
            return getQueryBuilderBulkArriveArrivedStops().countOf();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }


    public Integer getActualBulkArriveGroupId() {
        Integer bulkArriveGroup;

        try {
            // distinct over whole rows with descending group order leaves the highest group number
            // in the first row.
            List<Stop> stops = queryBuilder().distinct().orderBy("bulkArriveGroup", false).where().isNotNull("bulkArriveGroup").query();
            if (stops.isEmpty()) {
                // IllegalStateException is not among the caught types, so on an empty result it
                // reaches the caller instead of yielding null.
                throw new IllegalStateException("There is no bulk arrive group id");
            }

            bulkArriveGroup = stops.get(0).getBulkArriveGroup();

        } catch (MonetException | SQLException e) {
            logger.e("Error to get group is", e);
            bulkArriveGroup = null;
        }

        return bulkArriveGroup;
    }

    public long countBulkArrivePendingStops() throws MonetException {

        try {
            return getQueryBuilderBulkArrivePendingStops().countOf();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public List<Stop> getBulkArrivePendingStops() throws MonetException {

        try {
            return getQueryBuilderBulkArrivePendingStops().query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public long countBulkArriveAllStops() throws MonetException {

        try {
            return getQueryBuilderBulkArriveAllStops().countOf();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public List<Stop> getBulkArriveAllStops() throws MonetException {

        try {
            return getQueryBuilderBulkArriveAllStops().query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public void updateAllStopsToNotOnBulkArrive() {

        try {
            // No where clause is set, so every stop row has its flag cleared, whatever its group.
            // Failures are only logged.
            UpdateBuilder<Stop, Integer> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("bulkArrive", false);
            updateBuilder.update();
        } catch (SQLException | MonetException e) {
            logger.e("Error to update stops", e);
        }
    }

    /**
     * The flagged stops are narrowed by a join with the builder from
     * getQueryBuilderLocationSearch, keeping planned sequence order.
     */
    public List<Stop> getSearchInAllBulkArriveStops(String search) throws MonetException {

        try {
            return getQueryBuilderBulkArriveAllStops()
                    .join(getQueryBuilderLocationSearch(search))
                    .query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Same join as the all-stops search, applied to pending stops only.
     */
    public List<Stop> getSearchInPendingBulkArriveStops(String search) throws MonetException {

        try {
            return getQueryBuilderBulkArrivePendingStops()
                    .join(getQueryBuilderLocationSearch(search))
                    .query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Pending means flagged, not departed, not cancelled and not undeliverable, whether arrived or
     * not. Its count therefore equals the not-arrived count plus the arrived count for the same
     * rows. Cancel and undeliverable codes are tested through their raw column names.
     */
    private QueryBuilder<Stop, Integer> getQueryBuilderBulkArrivePendingStops() throws MonetException {
        QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();

        try {
            queryBuilder.where().isNull("actualDeparture")
                    .and().isNull("CANCELCODEID")
                    .and().isNull("UNDELIVERABLECODEID")
                    .and().eq("bulkArrive", true);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        queryBuilder.orderBy("plannedSequenceNum", true);

        return queryBuilder;
    }

    /**
     * Pending stops with no actualArrival yet.
     */
    private QueryBuilder<Stop, Integer> getQueryBuilderBulkArriveNotArrivedStops() throws MonetException {
        QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();

        try {
            queryBuilder.where().isNull("actualArrival")
                    .and().isNull("actualDeparture")
                    .and().isNull("CANCELCODEID")
                    .and().isNull("UNDELIVERABLECODEID")
                    .and().eq("bulkArrive", true);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        queryBuilder.orderBy("plannedSequenceNum", true);

        return queryBuilder;
    }

    /**
     * Pending stops that already have an actualArrival.
     */
    private QueryBuilder<Stop, Integer> getQueryBuilderBulkArriveArrivedStops() throws MonetException {
        QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();

        try {
            queryBuilder.where().isNotNull("actualArrival")
                    .and().isNull("actualDeparture")
                    .and().isNull("CANCELCODEID")
                    .and().isNull("UNDELIVERABLECODEID")
                    .and().eq("bulkArrive", true);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        queryBuilder.orderBy("plannedSequenceNum", true);

        return queryBuilder;
    }

    /**
     * Only the flag is tested, so departed, cancelled and undeliverable stops are included.
     */
    private QueryBuilder<Stop, Integer> getQueryBuilderBulkArriveAllStops() throws MonetException {
        QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();

        try {
            queryBuilder.where().eq("bulkArrive", true);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        queryBuilder.orderBy("plannedSequenceNum", true);

        return queryBuilder;
    }

    public boolean isBulkArriveInProgress() throws MonetException {
        // Counts flagged stops of the newest group still missing an arrival or a departure. For
        // example, a stop that has arrived but not departed still counts, so the group stays in
        // progress until every flagged stop has both times.
        return queryRawValue("select count(id) from stop where bulkarrivegroup = "
                + getInProgressBulkArriveGroupId() + " and bulkarrive = 1 and (actualarrival is null or actualdeparture is null)") > 0;
    }

    public void updateBulkArriveToProgress() throws MonetException {
        int group = getInProgressBulkArriveGroupId();

        // Group 0 skips the update. Otherwise only stops of the group with no arrival get the flag
        // back, and arrived stops are left as they are.
        if (group != 0) {
            updateRaw("update stop set bulkArrive = 1 where bulkArriveGroup = " + group + " and actualArrival is null");
        }
    }

    public void updateStopsToBulkArrive() throws MonetException {
        // Flags every stop of the newest group whether arrived or not, with no check for group 0.
        updateRaw("update stop set bulkArrive = 1 where bulkArriveGroup = " + getInProgressBulkArriveGroupId());
    }
}
