/*
 * Reads and writes route stops through the ORMLite query builders inherited from GenericDao, and
 * several read paths attach each stop's ETA listeners afterwards by asking StopListenerDao for
 * them. Pending stops have no arrival, no departure, no cancel code and no undeliverable code.
 * Arriving stops have an arrival but no departure, none of those codes, no redelivery stop, and
 * bulkArrive set to false. Search runs two joined queries, one on location text and one on order
 * numbers, and merges the results without duplicates. Most list and count reads log failures and
 * return an empty list, zero or false; updateStopByPush, getParentRedeliveryStops,
 * getCountStopsWithoutLocation, queryForId and refresh throw instead.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.LocationConsignee;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.domain.UndeliverableCode;
import com.aldaria.driver.core.logger.Logger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * One instance is shared through Guice. The DAOs and logger below are field-injected, so they are
 * null until injection finishes and cannot be used from the constructor.
 */
@Singleton
public class StopDao extends GenericDao<Stop> {
    @Inject
    CancelCodeDao cancelCodeDao;
    @Inject
    Logger logger;
    @Inject
    StopListenerDao stopListenerDao;
    @Inject
    StopTypeDao stopTypeDao;
    @Inject
    UndeliverableCodeDao undeliverableCodeDao;

    @Inject
    public StopDao() {
        super(Stop.class);
    }

    /**
     * Adds the ETA listeners on top of the base lookup; when no row has the id, it returns null
     * and skips the listener query.
     */
    @Override
    public Stop queryForId(Integer id) throws MonetException {
        Stop stop = super.queryForId(id);
        if (stop != null)
            stop.setStopEtaListeners(stopListenerDao.getEtaStopsByStopId(id));
        return stop;
    }

    @Override
    public void refresh(Stop data) throws MonetException {
        super.refresh(data);
        if (data != null) {
            data.setStopEtaListeners(stopListenerDao.getEtaStopsByStopId(data.getId()));
        }
    }

    /**
     * Copies the scheduling fields of stopForUpdate onto the stored row with the same id through a
     * column-level UPDATE, so columns not named here keep their stored values. Referenced codes
     * and the redelivery stop are upserted first, so the foreign key columns set later point at
     * rows that exist. If no row has that id, the UPDATE matches nothing and no error is raised.
     */
    public void updateStopByPush(Stop stopForUpdate) throws MonetException {
        try {
            UpdateBuilder<Stop, Integer> stopUpdateBuilder = updateBuilder();

            // The flags are computed once so the upsert phase and the column phase below agree on
            // which nested objects are present.
            boolean hasUndeliverableCode = stopForUpdate.getUndeliverableCode() != null;
            boolean hasCancelCode = stopForUpdate.getCancelCode() != null;
            boolean hasRedeliveryStop = stopForUpdate.getRedeliveryStop() != null;

            //pre-handle nested fields
            if (hasUndeliverableCode) {
                // Only the id and key are copied into a fresh code object, so the upsert writes
                // just those two fields.
                UndeliverableCode undeliverableCode = new UndeliverableCode();
                undeliverableCode.setId(stopForUpdate.getUndeliverableCode().getId());
                undeliverableCode.setKey(stopForUpdate.getUndeliverableCode().getKey());
                undeliverableCodeDao.createOrUpdate(undeliverableCode);
            }

            if (hasCancelCode) {
                CancelCode cancelCode = new CancelCode();
                cancelCode.setId(stopForUpdate.getCancelCode().getId());
                cancelCode.setDescription(stopForUpdate.getCancelCode().getDescription());
                cancelCodeDao.createOrUpdate(cancelCode);
            }

            if (hasRedeliveryStop) {
                // The redelivery stop is stored as a minimal row holding its id, key and stop
                // type. Its stop type is upserted first so the stop's type reference resolves.
                // getStopType() of the redelivery stop must be non-null here, or the method aborts
                // before the main row is updated.
                Stop stop = new Stop();
                StopType stopType = new StopType();
                stopType.setId(stopForUpdate.getRedeliveryStop().getStopType().getId());
                stopType.setDescription(stopForUpdate.getRedeliveryStop().getStopType().getDescription());
                stopType.setType(stopForUpdate.getRedeliveryStop().getStopType().getType());
                stopTypeDao.createOrUpdate(stopType);
                stop.setId(stopForUpdate.getRedeliveryStop().getId());
                stop.setKey(stopForUpdate.getRedeliveryStop().getKey());
                stop.setStopType(stopType);
                // Goes through this DAO's own createOrUpdate, so the redelivery stop lands in the
                // same stop table as the stop that references it.
                createOrUpdate(stop);
            }

            // simple fields
            stopUpdateBuilder.updateColumnValue("plannedSequenceNum", stopForUpdate.getPlannedSequenceNum());
            // These simple columns, including plannedSequenceNum above, are written
            // unconditionally, so a null in the given stop clears the stored value.
            stopUpdateBuilder.updateColumnValue("actualSequenceNum", stopForUpdate.getActualSequenceNum());
            stopUpdateBuilder.updateColumnValue("actualArrival", stopForUpdate.getActualArrival());
            stopUpdateBuilder.updateColumnValue("actualDeparture", stopForUpdate.getActualDeparture());
            stopUpdateBuilder.updateColumnValue("projected_departure", stopForUpdate.getProjectedDeparture());
            stopUpdateBuilder.updateColumnValue("actualService", stopForUpdate.getActualService());
            stopUpdateBuilder.updateColumnValue("plannedArrival", stopForUpdate.getPlannedArrival());
            stopUpdateBuilder.updateColumnValue("plannedDeparture", stopForUpdate.getPlannedDeparture());

            //nested fields
            if (hasUndeliverableCode) {
                // Foreign key columns are set only when the nested object is present, so an absent
                // code keeps the stored reference instead of clearing it.
                stopUpdateBuilder.updateColumnValue("UNDELIVERABLECODEID", stopForUpdate.getUndeliverableCode().getId());
            }
            if (hasCancelCode) {
                stopUpdateBuilder.updateColumnValue("CANCELCODEID", stopForUpdate.getCancelCode().getId());
            }
            if (hasRedeliveryStop) {
                stopUpdateBuilder.updateColumnValue("REDELIVERYSTOPID", stopForUpdate.getRedeliveryStop().getId());
            }

            //condition
            stopUpdateBuilder.where().eq("id", stopForUpdate.getId());

            //update
            stopUpdateBuilder.update();

        } catch (java.sql.SQLException sqlex) {
            // The stop's string form goes to the log, then the SQLException is wrapped so callers
            // only handle MonetException.
            logger.e("Error while updating stop " + stopForUpdate);
            throw new MonetException(sqlex);
        }
    }

    /**
     * Counts stops using the same pending conditions as getQueryBuilderPendingStops. A failure is
     * logged and returns 0, the same value as a route with no pending stops.
     */
    public int getCountPendingStops() {
        int count = 0;
        try {
            QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();
            queryBuilder.distinct();
            Where<Stop, Integer> where = queryBuilder.where();
            where
                .isNull("actualArrival").and()
                .isNull("actualDeparture").and()
                .isNull("CANCELCODEID").and()
                .isNull("UNDELIVERABLECODEID");
            count = (int) queryBuilder.countOf();
        } catch (MonetException | SQLException e) {
            logger.e("Error when execute query to count pending stops...", e);
        }
        return count;
    }
    
    /**
     * Counts stops whose AKEY is in stopKeyList and whose LOCATIONID is null. For example, keys
     * [A, B, C] where only C lacks a location give 1. Errors are passed to the caller, not logged.
     */
    public int getCountStopsWithoutLocation(List<String> stopKeyList) throws MonetException, SQLException {
        int count;
        QueryBuilder<Stop, Integer> queryBuilder = queryBuilder();
        queryBuilder.distinct();
        queryBuilder.where().in("AKEY", stopKeyList).and().isNull("LOCATIONID");
        count = (int) queryBuilder.countOf();
        return count;
    }

    /**
     * Shared filter for getArrivingStops and isArrivingStops. A new builder is made on each call,
     * so the two callers never share where-clause state.
     */
    private QueryBuilder<Stop, Integer> getArrivingStopsQueryBuilder() throws MonetException {
        QueryBuilder<Stop, Integer> arrivingStopsQueryBuilder = queryBuilder();
        try {
            arrivingStopsQueryBuilder.distinct();
            arrivingStopsQueryBuilder.where()
                .isNotNull("actualArrival").and()
                .isNull("actualDeparture").and()
                .isNull("CANCELCODEID").and()
                .isNull("UNDELIVERABLECODEID").and()
                .isNull("REDELIVERYSTOPID").and()
                .eq("bulkArrive", false);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        return arrivingStopsQueryBuilder;
    }

    /**
     * Returns an empty list on failure, so callers can iterate without a null check.
     */
    public List<Stop> getArrivingStops() {
        List<Stop> stops;
        try {
            stops = getArrivingStopsQueryBuilder().query();
        } catch (MonetException | SQLException e) {
            logger.e("Error retrieving arriving stops.", e);
            stops = Collections.emptyList();
        }
        return stops;
    }

    /**
     * Uses a COUNT instead of loading rows; any match gives true, and a failure leaves the result
     * false.
     */
    public boolean isArrivingStops() {
        boolean isArrivingStops = false;
        try {
            isArrivingStops = getArrivingStopsQueryBuilder().countOf() != 0;
        } catch (MonetException | SQLException e) {
            logger.e("", e);
        }
        return isArrivingStops;
    }

    /**
     * Finds the consignees linked to the stop's location through LOCATIONID. A null location id
     * returns an empty list without a query; stop.getLocation() itself must be non-null.
     */
    public List<LocationConsignee> getLocationConsignees(Stop stop) {
        List<LocationConsignee> locationConsignees;
        if (stop.getLocation().getId() == null) {
            locationConsignees = Collections.emptyList();
        } else {
            try {
                QueryBuilder<LocationConsignee, Integer> locationQueryBuilder = queryBuilder(LocationConsignee.class);
                locationQueryBuilder.distinct();
                locationQueryBuilder.where().eq("LOCATIONID", stop.getLocation().getId());
                locationConsignees = locationQueryBuilder.query();
            } catch (MonetException | SQLException e) {
                logger.e("Error to get LocationConsignee", e);
                locationConsignees = Collections.emptyList();
            }
        }
        return locationConsignees;
    }

    /**
     * Base builder for the stop listing and for the stop side of the all-stops search joins,
     * ordered by plannedSequenceNum ascending.
     */
    protected QueryBuilder<Stop, Integer> getQueryBuilderAllStops() throws MonetException {
        QueryBuilder<Stop, Integer> queryAllStops = queryBuilder();
        queryAllStops.orderBy("plannedSequenceNum", true);
        return queryAllStops;
    }

    /**
     * Loads the stops in planned order, then runs one listener query per stop, so the cost grows
     * with the number of stops.
     */
    public List<Stop> getAllStops() {
        List<Stop> stops;
        try {
            stops = getQueryBuilderAllStops().query();
            for (Stop stop : stops) {
                stop.setStopEtaListeners(stopListenerDao.getEtaStopsByStopId(stop.getId()));
            }
        }
        catch (MonetException | SQLException e) {
            logger.e("Error to get all stops", e);
            stops = Collections.emptyList();
        }
        return stops;
    }

    /**
     * Joins all stops once to locations matching the text and once to orders whose number contains
     * it, then merges the two lists. Each side gets its own stop builder, so the two joins stay
     * separate queries.
     */
    public List<Stop> getSearchInAllStops(String searchText) {
        List<Stop> allStops;
        try {
            List<Stop> stopsLocationQuery = getQueryBuilderAllStops().join(getQueryBuilderLocationSearch(searchText)).distinct().query();
            List<Stop> orderQuery = getQueryBuilderAllStops().join(getQueryBuilderOrderSearch(searchText)).distinct().query();
            allStops = mergeAndReturnStopLists(stopsLocationQuery, orderQuery);
        }
        catch (MonetException | SQLException e) {
            logger.e("Error to search stops", e);
            allStops = Collections.emptyList();
        }
        return allStops;
    }

    /**
     * Same two-way search as getSearchInAllStops, limited to pending stops through
     * getQueryBuilderPendingStops.
     */
    public List<Stop> getSearchInPendingStops(String searchText) {
        List<Stop> pendingStops;
        try {
            List<Stop> stopsLocationQuery = getQueryBuilderPendingStops().join(getQueryBuilderLocationSearch(searchText)).distinct().query();
            List<Stop> orderQuery = getQueryBuilderPendingStops().join(getQueryBuilderOrderSearch(searchText)).distinct().query();
            pendingStops = mergeAndReturnStopLists(stopsLocationQuery, orderQuery);
        }
        catch (MonetException | SQLException e) {
            logger.e("Error to search stops", e);
            pendingStops = Collections.emptyList();
        }
        return pendingStops;
    }

    /**
     * Returns pending stops in planned order with their ETA listeners attached, or an empty list
     * on failure.
     */
    public List<Stop> getPendingStops() {
        List<Stop> stops;
        try {
            stops = getQueryBuilderPendingStops().query();
            for (Stop stop : stops) {
                stop.setStopEtaListeners(stopListenerDao.getEtaStopsByStopId(stop.getId()));
            }
        } catch (MonetException | SQLException e) {
            logger.e("Error to get pending stops from database", e);
            stops = Collections.emptyList();
        }
        return stops;
    }

    /**
     * Counts stops that have both an arrival and a departure recorded; returns 0 on failure.
     */
    public int getTotalSuccessfulStops() {
        int totalSuccessfulStops = 0;
        try {
            QueryBuilder<Stop, Integer> stopQueryBuilder = queryBuilder();
            Where<Stop, Integer> where = stopQueryBuilder.where();
            where.isNotNull("actualArrival").and().isNotNull("actualDeparture").countOf();
            totalSuccessfulStops = (int) stopQueryBuilder.countOf();
        } catch (MonetException | SQLException e) {
            logger.e("Error to get total successful stops",e);
        }
        return totalSuccessfulStops;
    }

    /**
     * Counts stops that have a damagedReasonCodeID or a CANCELCODEID, so a stop with both is
     * counted once; returns 0 on failure.
     */
    public int getTotalUnsuccessfulStops() {
        int totalUnsuccessfulStops = 0;
        try {
            QueryBuilder<Stop, Integer> stopQueryBuilder = queryBuilder();
            Where<Stop, Integer> where = stopQueryBuilder.where();
            where.isNotNull("damagedReasonCodeID").or().isNotNull("CANCELCODEID");
            totalUnsuccessfulStops = (int) stopQueryBuilder.countOf();
        } catch (SQLException | MonetException e) {
            logger.e("Error to get total unsuccessful stops", e);
        }
        return totalUnsuccessfulStops;
    }

    /**
     * Removes from locationQuery every stop that orderQuery also holds, matching by Stop.equals,
     * then appends orderQuery, so a stop found by both searches appears once. For example,
     * location hits [1, 2] and order hits [2, 3] give [1, 2, 3]. The returned list is
     * locationQuery itself, changed in place, and each stop in it gets its listeners loaded.
     */
    private List<Stop> mergeAndReturnStopLists(List<Stop> locationQuery, List<Stop> orderQuery) {
        locationQuery.removeAll(orderQuery);
        locationQuery.addAll(orderQuery);
        for (Stop stop : locationQuery) {
            stop.setStopEtaListeners(stopListenerDao.getEtaStopsByStopId(stop.getId()));
        }
        return locationQuery;
    }

    /**
     * Matches orders whose ORDERNUMBER contains s anywhere; "12" becomes %12% and matches 0123.
     * The text is bound through SelectArg instead of being put into the SQL, but a % or _ in s
     * still acts as a wildcard.
     */
    private QueryBuilder<Order, Integer> getQueryBuilderOrderSearch(String s) throws MonetException {
        QueryBuilder<Order, Integer> builder = queryBuilder(Order.class);
        String querySearch = "%" + s + "%";
        try {
            builder.where().like("ORDERNUMBER", new SelectArg(querySearch));
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        return builder;
    }

    /**
     * Uses the same four null checks as getCountPendingStops and the same ascending
     * plannedSequenceNum order as the all-stops builder.
     */
    private QueryBuilder<Stop, Integer> getQueryBuilderPendingStops() throws MonetException {
        QueryBuilder<Stop, Integer> queryPendingStops = queryBuilder();
        try {
            queryPendingStops.where().isNull("actualArrival").and()
                    .isNull("actualDeparture").and()
                    .isNull("CANCELCODEID").and()
                    .isNull("UNDELIVERABLECODEID");
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        queryPendingStops.orderBy("plannedSequenceNum", true);
        return queryPendingStops;
    }

    /**
     * Location side of the search: a location matches when its description, addressLine1,
     * addressLine2 or AKEY contains s.
     */
    protected QueryBuilder<Location, Integer> getQueryBuilderLocationSearch(String s) throws MonetException {
        QueryBuilder<Location, Integer> locationBuilder = queryBuilder(Location.class);
        String querySearch = "%" + s + "%";
        try {
            // one bound argument per column, since an argument can only be tied to a single column
            locationBuilder.where().like("description", new SelectArg(querySearch)).or().
                    like("addressLine1", new SelectArg(querySearch)).or().
                    like("addressLine2", new SelectArg(querySearch)).or().
                    like("AKEY", new SelectArg(querySearch));
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        return locationBuilder;
    }
    
    /**
     * Returns every stop whose REDELIVERYSTOPID is set; SQL failures are rethrown as
     * MonetException.
     */
    public List<Stop> getParentRedeliveryStops() throws MonetException {
        QueryBuilder<Stop, Integer> query = queryBuilder();
        try {
            return query.where().isNotNull("REDELIVERYSTOPID").query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

}
