package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Order;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Singleton DAO for orders; every list query filters by stop id, except the pending-item queries
 * and searchOrder.
 */
@Singleton
public class OrderDao extends GenericDao<Order> {

    private final static String ERROR_UNDELIVERABLE = "Error retrieving undelivered orders";

    @Inject
    public OrderDao() {
        super(Order.class);
    }

    /**
     * Each call builds a fresh QueryBuilder, so the returned Where belongs to that builder.
     * Callers that need extra clauses attach it to their own builder with setWhere.
     */
    private Where<Order, Integer> getWhereOrderClauseFromStop(final int stopId) throws MonetException, SQLException {
        final QueryBuilder<Order, Integer> builder = queryBuilder();
        return builder.where().eq("STOPID", stopId);
    }

    /**
     * Retrieves from the database all the orders that belong to a specific stop id.
     * @param stopId the stop id.
     * @return a list of orders belonging to a specific stop id.
     */
    public List<Order> getOrdersFromStop(final int stopId) {
        List<Order> orders;

        try {
            orders = getWhereOrderClauseFromStop(stopId).query();
        } catch (SQLException | MonetException e) {
            logger.e("Error to get Orders", e);
            orders = Collections.emptyList();
        }
        return orders;
    }

    /**
     * On failure this returns null rather than an empty list, so callers must check for null. A
     * null search becomes "%null%" through string concatenation. Any % or _ inside the search text
     * also acts as a LIKE wildcard.
     */
    public List<Order> getSearchOrdersFromStop(final int stopId, final String search) {
        final String querySearch = "%" + search + "%";
        List<Order> orders;

        try {
            final QueryBuilder<Order, Integer> builder = queryBuilder();
            // The extra LIKE clause is chained after the stop filter, so the two are ANDed.
            builder.setWhere(getWhereOrderClauseFromStop(stopId).and().like("ORDERNUMBER", querySearch));
            orders = builder.query();
        } catch (SQLException | MonetException e) {
            logger.e("Error to get search Orders", e);
            orders = null;
        }
        return orders;
    }

    /**
     * Returns the damaged orders in a stop
     * @param stopID the id of the stop
     * @return a list of damaged orders
     */
    public List<Order> getDamagedOrders(final int stopID) {
        List<Order> orders;
        try {
            final QueryBuilder<Order, Integer> qb = queryBuilder();
            // The three OR'd tests form a single clause, and and(2) ANDs it with the STOPID test
            // before it. An order at stop 5 with only damagedSize2 set matches.
            final Where<Order, Integer> where = qb.where();
            where.eq("STOPID", stopID);
            where.isNotNull("damagedSize1").or()
                    .isNotNull("damagedSize2").or()
                    .isNotNull("damagedSize3");
            where.and(2);
            orders = qb.query();
        } catch (SQLException | MonetException e) {
            logger.e(ERROR_UNDELIVERABLE, e);
            orders = Collections.emptyList();
        }
        return orders;
    }

    /**
     * Returns the pickup orders in a stop
     * @param stopID the id of the stop
     * @return a list of pickup orders
     */
    public List<Order> getPickupOrders(final int stopID) {
        List<Order> orders;
        try {
            final QueryBuilder<Order, Integer> qb = queryBuilder();
            final Where<Order, Integer> where = qb.where();
            where.eq("STOPID", stopID);
            where.isNotNull("actualPickupSize1").or()
                    .isNotNull("actualPickupSize2").or()
                    .isNotNull("actualPickupSize3");
            where.and(2);
            orders = qb.query();
        } catch (SQLException | MonetException e) {
            logger.e("Error retrieving pickup orders", e);
            orders = Collections.emptyList();
        }
        return orders;
    }

    /**
     * Returns the delivered Orders in a stop
     * @param stopID the id of the stop
     * @return a list of delivery orders
     */
    public List<Order> getDeliveredOrders(final int stopID) {
        List<Order> orders;
        try {
            final QueryBuilder<Order, Integer> qb = queryBuilder();
            final Where<Order, Integer> where = qb.where();
            where.eq("STOPID", stopID);
            where.gt("actualSize1", 0).or()
                    .gt("actualSize2", 0).or()
                    .gt("actualSize3", 0);
            where.and(2);
            orders = qb.query();

        } catch (SQLException | MonetException e) {
            logger.e(ERROR_UNDELIVERABLE, e);
            orders = Collections.emptyList();
        }
        return orders;
    }

    /**
     * Returns the orders that have not been delivered to a store yet.
     *
     * @param stopID The id of the stop in which the orders exist.
     *
     * @return A list with the undelivered orders, if there is any, or an empty list if there are
     * none undelivered
     */
    public List<Order> getDeliveryOrdersNotTreated(final int stopID) {
        List<Order> orders;

        try {
            final QueryBuilder<Order, Integer> qb = queryBuilder();
            // Delivery orders have no planned pickup size. Untreated means no actual or damaged
            // size at all. A recorded 0 counts as treated here, yet getDeliveredOrders would not
            // return it.
            qb.setWhere(getWhereClauseDeliveryOrders(stopID)
                    .and()
                    .isNull("actualSize1")
                    .and()
                    .isNull("actualSize2")
                    .and()
                    .isNull("actualSize3")
                    .and()
                    .isNull("damagedSize1")
                    .and()
                    .isNull("damagedSize2")
                    .and()
                    .isNull("damagedSize3"));
            orders = qb.query();
        } catch (SQLException | MonetException e) {
            logger.e(ERROR_UNDELIVERABLE, e);
            orders = Collections.emptyList();
        }
        return orders;
    }

    /**
     * Returns the pickup orders in a stop that are not treated yet.
     *
     * @param stopID The id of the stop.
     *
     * @return The list of untreated pick up orders.
     */
    public List<Order> getPickupOrdersNotTreated(final int stopID) {
        List<Order> orders;

        try {
            final QueryBuilder<Order, Integer> qb = queryBuilder();
            // Pickup orders have no planned delivery size. Untreated means no actual pickup or
            // damaged size has been recorded.
            qb.setWhere(getWhereClausePickupOrders(stopID)
                    .and()
                    .isNull("actualPickupSize1")
                    .and()
                    .isNull("actualPickupSize2")
                    .and()
                    .isNull("actualPickupSize3")
                    .and()
                    .isNull("damagedSize1")
                    .and()
                    .isNull("damagedSize2")
                    .and()
                    .isNull("damagedSize3"));

            orders = qb.query();
        } catch (SQLException | MonetException e) {
            logger.e(ERROR_UNDELIVERABLE, e);
            orders = Collections.emptyList();
        }
        return orders;
    }

    /**
     * Gets all the orders with pending items.
     *
     * @return Orders with pending items
     */
    public List<Order> getAllOrdersWithPendingItems() {
        List<Order> orders;

        try {
            final QueryBuilder<Order, Integer> orderQb = queryBuilder();
            // isChecked is cleared by updatePendingOrders and set by setOrderAsChecked; this query
            // spans all stops.
            orderQb.where().eq("isChecked", false);
            orders = orderQb.query();
        } catch (SQLException | MonetException e) {
            logger.e("Error while retrieving the orders by planned sequence", e);
            orders = Collections.emptyList();
        }

        return orders;

    }

    /**
     * Updates all of the orders that have pending items
     */
    public void updatePendingOrders() {
        try {
            // Only plannedSize1 and actualSize1 are compared. Planned 10 and actual 8 marks the
            // order pending, and so does planned 10 with actual null. Planned null never does.
            // This only clears isChecked and never sets it.
            updateRaw("UPDATE \"order\" SET isChecked = 0 WHERE id IN " +
                    "(SELECT ORDERID FROM \"lineitem\" l WHERE (l.actualSize1 < l.plannedSize1 " +
                    "OR (l.plannedSize1 IS NOT NULL AND l.actualSize1 IS NULL)))\n");
        } catch (MonetException e) {
            logger.e("Error updating orders",e);
        }
    }

    /**
     * Unlike the other queries, failures propagate as MonetException. Results cover every stop but
     * include only unchecked orders.
     */
    public List<Order> searchOrder(final String orderNumber) throws MonetException {
        final QueryBuilder<Order, Integer> queryBuilder;
        try {
            queryBuilder = queryBuilder();

            final Where<Order, Integer> where = queryBuilder.where();
            where.like("ORDERNUMBER", "%" + orderNumber + "%")
                    .and()
                    .eq("isChecked", false);

            return queryBuilder.query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public void setOrderAsChecked(final int orderID) {
        final UpdateBuilder<Order, Integer> updateBuilder;
        try {
            updateBuilder = updateBuilder();
            // If no order has this id, zero rows are updated and no error is reported.
            updateBuilder.where().eq("id", orderID);
            updateBuilder.updateColumnValue("isChecked", true);
            updateBuilder.update();
        } catch (SQLException | MonetException e) {
            logger.e("Error updating order", e);
        }
    }

    /**
     * Obtains a where clause to search pick up orders.
     *
     * @param stopID The stop id.
     * @return The where clause.
     * @throws MonetException in case this operation can not be done.
     * @throws SQLException in case this operation can not be done.
     */
    private Where<Order, Integer> getWhereClausePickupOrders(final int stopID)
            throws MonetException, SQLException {

        final QueryBuilder<Order, Integer> queryBuilder = queryBuilder();
        return queryBuilder.where()
                .eq("STOPID", stopID)
                .and()
                .isNull("plannedSize1")
                .and()
                .isNull("plannedSize2")
                .and()
                .isNull("plannedSize3");
    }

    /**
     * Obtains a where clause to search delivery orders.
     *
     * @param stopID The stop id.
     * @return The where clause.
     * @throws MonetException in case this operation can not be done.
     * @throws SQLException in case this operation can not be done.
     */
    private Where<Order, Integer> getWhereClauseDeliveryOrders(final int stopID)
            throws MonetException, SQLException {

        final QueryBuilder<Order, Integer> queryBuilder = queryBuilder();
        return queryBuilder.where()
                .eq("STOPID", stopID)
                .and()
                .isNull("plannedPickupSize1")
                .and()
                .isNull("plannedPickupSize2")
                .and()
                .isNull("plannedPickupSize3");
    }


}
