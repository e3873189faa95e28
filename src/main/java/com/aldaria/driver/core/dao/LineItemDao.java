/*
 * Reads LineItem rows through ORMLite query builders, filtering by order id, box key and the
 * planned, actual, pickup and damaged size columns. Most public methods catch SQLException and
 * MonetException, log through Ln and fall back to a default: an empty list in most cases, null for
 * getSearchLineItemsFromOrder and false for isPendingDeliveries. getLineItemsByBox and
 * getPendingLineItemsByBox instead rethrow as MonetException. "Pending" is the same two-branch OR
 * in several methods: actualSize1 below plannedSize1, or plannedSize1 set while actualSize1 is
 * null. The private where-helpers each start from a fresh builder, and callers attach the returned
 * Where to their own builder with setWhere.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Box;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.Sku;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class LineItemDao extends GenericDao<LineItem> {

    /**
     * Shared log message for the box-related queries that fall back to an empty list.
     */
    private static final String ERROR_ORDER_BOXES = "Error in order boxes";
    /**
     * Field-injected, so it is set only after the constructor runs; it is used only to build the
     * Sku side of the join in getItemsOutOfBoxesSearch.
     */
    @Inject
    SkuDao skuDao;

    @Inject
    public LineItemDao() {
        super(LineItem.class);
    }

    /**
     * Starts a Where on a new builder matching column ORDERID, the same clause that
     * getWhereClauseLineItems builds.
     */
    private Where<LineItem, Integer> getWhereLineItemClauseFromOrder(int orderId) throws SQLException, MonetException {
        QueryBuilder<LineItem, Integer> builder = queryBuilder();
        return builder.where().eq("ORDERID", orderId);
    }

    public List<LineItem> getSearchLineItemsFromOrder(int orderId, String boxKey, String search) {
        // Wrapping in percent signs turns LIKE into a substring match, so a search of "12" becomes
        // "%12%" and matches any lineItemID containing 12.
        String localSearch = '%' + search + '%';
        List<LineItem> list;
        try {
            QueryBuilder<LineItem, Integer> builder = queryBuilder();
            // The conditions are ORDERID equal, boxKey equal and lineItemID LIKE, all joined with
            // AND.
            builder.setWhere(getWhereLineItemClauseFromOrder(orderId).and()
                    .eq("boxKey", boxKey).and().like("lineItemID", localSearch));
            list = builder.query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error to get search Orders");
            // This method alone returns null on failure rather than an empty list, so callers must
            // check for null.
            list = null;
        }
        return list;
    }

    public List<LineItem> getItemsFromOrder(int orderId) {
        List<LineItem> list;
        try {
            // Where.query runs the builder that created this Where, so no separate builder is
            // needed here.
            list = getWhereLineItemClauseFromOrder(orderId).query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error to get items");
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Delivery lines (no planned pickup sizes) that have not been handled yet, meaning all three
     * actual delivery sizes are still null.
     */
    public List<LineItem> getDeliveryItemsNotTreated(int orderId) {
        List<LineItem> list;
        try {
            QueryBuilder<LineItem, Integer> builder = queryBuilder();
            builder.setWhere(getWhereDeliveryItems(orderId).and().isNull("actualSize1").
                    and().isNull("actualSize2").and().isNull("actualSize3"));
            list = builder.query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error retrieving undeliverable lineItems - Delivery");
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Pickup lines (no planned delivery sizes) with all three actual pickup sizes and all three
     * damaged sizes still null, so nothing has been recorded for them.
     */
    public List<LineItem> getPickupItemsNotTreated(int orderId) {
        List<LineItem> list;
        try {
            QueryBuilder<LineItem, Integer> builder = queryBuilder();
            builder.setWhere(getWherePickupItems(orderId).and().isNull("actualPickupSize1").
                    and().isNull("actualPickupSize2").and().isNull("actualPickupSize3").and().isNull("damagedSize1").
                    and().isNull("damagedSize2").and().isNull("damagedSize3"));
            list = builder.query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error retrieving undeliverable lineItems - Pickup");
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * A line counts as pickup when plannedSize1 to plannedSize3 are all null.
     */
    private Where<LineItem, Integer> getWherePickupItems(int orderId) throws SQLException, MonetException {
        return getWhereClauseLineItems(orderId).and().isNull("plannedSize1").and().isNull("plannedSize2").and().isNull("plannedSize3");
    }

    /**
     * A line counts as delivery when plannedPickupSize1 to plannedPickupSize3 are all null.
     */
    private Where<LineItem, Integer> getWhereDeliveryItems(int orderId) throws SQLException, MonetException {
        return getWhereClauseLineItems(orderId).and().isNull("plannedPickupSize1").
                and().isNull("plannedPickupSize2").and().isNull("plannedPickupSize3");
    }

    private Where<LineItem, Integer> getWhereClauseLineItems(int orderId) throws SQLException, MonetException {
        QueryBuilder<LineItem, Integer> builder = queryBuilder();
        return builder.where().eq("ORDERID", orderId);
    }

    /**
     * Collects the distinct non-null box keys of the order in first-seen order, removing
     * duplicates with List.contains; for example, keys A, B, A give [A, B].
     */
    public List<String> getBoxFromOrder(Integer orderId) {
        List<String> boxes = new ArrayList<>();
        try {
            QueryBuilder<LineItem, Integer> builder = queryBuilder();
            builder.setWhere(getWhereClauseLineItems(orderId).and().isNotNull("boxKey"));
            List<LineItem> lineItems = builder.query();
            for (LineItem lineItem : lineItems) {
                if (!boxes.contains(lineItem.getBoxKey())) {
                    boxes.add(lineItem.getBoxKey());
                }
            }
        } catch (MonetException | SQLException e) {
            // Only the query can throw here, so on failure the returned list is still empty.
            Ln.e(e, "Error to get orderBoxes");
        }
        return boxes;
    }

    public List<String> getBoxFromOrderSearch(Integer orderId, String search) {
        List<String> boxes = new ArrayList<>();
        // Same substring pattern as above, here matched against boxKey.
        String localSearch = '%' + search + '%';
        try {
            QueryBuilder<LineItem, Integer> builder = queryBuilder();
            builder.setWhere(getWhereClauseLineItems(orderId).and().
                    isNotNull("boxKey").and().like("boxKey", localSearch));
            List<LineItem> lineItems = builder.query();
            for (LineItem lineItem : lineItems) {
                if (!boxes.contains(lineItem.getBoxKey())) {
                    boxes.add(lineItem.getBoxKey());
                }
            }
        } catch (SQLException | MonetException e) {
            Ln.e(e, ERROR_ORDER_BOXES);
        }
        return boxes;
    }

    /**
     * Line items of the order that are not in any box, meaning boxKey is null.
     */
    public List<LineItem> getItemsOutOfBoxes(Integer orderId) {
        List<LineItem> list;
        try {
            QueryBuilder<LineItem, Integer> builder = queryBuilder();
            builder.setWhere(getWhereClauseLineItems(orderId).and().
                    isNull("boxKey"));
            list = builder.query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, ERROR_ORDER_BOXES);
            list = Collections.emptyList();
        }
        return list;
    }

    public List<LineItem> getItemsOutOfBoxesSearch(Integer orderId, String search) {
        String localSearch = '%' + search + '%';
        List<LineItem> list;
        try {
            // The Sku builder carries the text filter, and join combines it with the loose-item
            // filter on the LineItem builder.
            QueryBuilder<Sku, Integer> skuBuilder = skuDao.getDao().queryBuilder();
            QueryBuilder<LineItem, Integer> builder = queryBuilder();
            builder.setWhere(getWhereClauseLineItems(orderId).and().
                    isNull("boxKey"));
            // A match on either the Sku description or its AKEY column is enough.
            skuBuilder.where().like("description", localSearch).or().
                    like("AKEY", localSearch);
            list = builder.join(skuBuilder).query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, ERROR_ORDER_BOXES);
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Exact boxKey match within one order, unlike the LIKE used by getBoxByKey.
     */
    public List<LineItem> getLineItemsFromBox(Integer orderId, String box) {
        List<LineItem> list;
        try {
            QueryBuilder<LineItem, Integer> builder = queryBuilder();
            builder.setWhere(getWhereClauseLineItems(orderId).and().eq("boxKey", box));
            list = builder.query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, ERROR_ORDER_BOXES);
            list = Collections.emptyList();
        }
        return list;
    }

    public List<Box> getBoxByKey(String boxKey) {
        List<Box> list;
        try {
            QueryBuilder<LineItem, Integer> queryBuilder = queryBuilder();
            // Grouping by boxKey returns one row per matching key, and that row's isChecked flag
            // decides whether extractBoxFromLineItem drops the box.
            queryBuilder.groupBy("boxKey").where().like("boxKey", '%' + boxKey + '%');
            list = extractBoxFromLineItem(queryBuilder.query());
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error retrieving boxes by boxkey");
            list = Collections.emptyList();
        }
        return list;
    }

    public List<Box> getPendingBoxByKey(String boxKey) {
        List<Box> list;
        try {
            // Each chain below pushes one clause onto the Where, and or(2) then replaces the last
            // two clauses with their OR, giving (partly delivered) OR (not delivered).
            QueryBuilder<LineItem, Integer> queryBuilder = queryBuilder();
            // Partly delivered (actual below planned), or planned but not delivered at all (actual
            // null, which never satisfies the less-than comparison), as getBoxByOrderId matches.
            Where<LineItem, Integer> where = queryBuilder.groupBy("boxKey").where();
            where.like("boxKey", '%' + boxKey + '%').and()
                    .lt("actualSize1", new ColumnArg("plannedSize1"));
            where.like("boxKey", '%' + boxKey + '%').and()
                    .isNotNull("plannedSize1").and().isNull("actualSize1");
            where.or(2);
            list = extractBoxFromLineItem(queryBuilder.query());
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error retrieving boxes by their key");
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Same pending rule as getPendingBoxByKey, limited to one order and to rows that have a box
     * key.
     */
    public List<Box> getBoxByOrderId(int orderID) {
        List<Box> list;
        try {
            QueryBuilder<LineItem, Integer> queryBuilder = queryBuilder();
            // The grouping is set on the builder before the where clauses are added, so each box
            // key appears once.
            queryBuilder.groupBy("boxKey");
            Where<LineItem, Integer> where = queryBuilder.where();
            where.eq("ORDERID", orderID).and().isNotNull("boxKey").and()
                    .lt("actualSize1", new ColumnArg("plannedSize1"));
            where.eq("ORDERID", orderID).and().isNotNull("boxKey").and()
                    .isNotNull("plannedSize1").and().isNull("actualSize1");
            where.or(2);
            list = extractBoxFromLineItem(queryBuilder.query());
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error retrieving boxes by their key");
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Turns each unchecked item into a Box that carries only its key; for example, items [A
     * unchecked, B checked] give [Box A]. Empty input returns the immutable Collections.emptyList,
     * while non-empty input with every item checked returns an empty ArrayList.
     */
    private List<Box> extractBoxFromLineItem(List<LineItem> items) {
        List<Box> boxes;
        if (items.isEmpty()) {
            boxes = Collections.emptyList();
        } else {
            boxes = new ArrayList<>();
            for (LineItem item : items) {
                if (!item.isChecked()) {
                    Box box = new Box();
                    box.setBoxKey(item.getBoxKey());
                    boxes.add(box);
                }
            }
        }
        return boxes;
    }

    /**
     * Unchecked items of one box across all orders; an SQLException is logged and then rethrown
     * wrapped in MonetException.
     */
    public List<LineItem> getLineItemsByBox(String boxKey) throws MonetException {
        try {
            QueryBuilder<LineItem, Integer> queryBuilder = queryBuilder();
            return queryBuilder.where().eq("boxKey", boxKey).
                    and().eq("isChecked", false).query();
        } catch (SQLException e) {
            Ln.e(e);
            throw new MonetException(e);
        }
    }

    /**
     * Pending items of one box using the same two-branch OR; unlike getLineItemsByBox, a failure
     * is rethrown without being logged.
     */
    public List<LineItem> getPendingLineItemsByBox(String boxKey) throws MonetException {
        try {
            QueryBuilder<LineItem, Integer> queryBuilder = queryBuilder();
            Where<LineItem, Integer> where = queryBuilder.where();
            where.eq("boxKey", boxKey)
                    .and()
                    .lt("actualSize1", new ColumnArg("plannedSize1"));
            where.eq("boxKey", boxKey)
                    .and().isNull("actualSize1").and()
                    .isNotNull("plannedSize1");
            where.or(2);
            return queryBuilder.query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Reports whether any line item in any order is still pending; a failure is logged and
     * reported as false.
     */
    public boolean isPendingDeliveries() {
        boolean z = false;
        try {
            Where<LineItem, Integer> where = queryBuilder().where();
            where.lt("actualSize1", new ColumnArg("plannedSize1"));
            where.isNotNull("plannedSize1").and().isNull("actualSize1");
            where.or(2);
            // All matching rows are fetched just to test whether the list is non-empty.
            List<LineItem> items = where.query();
            if (items.size() > 0)
                z = true;
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error getting the undelivered items");
        }
        return z;
    }
}
