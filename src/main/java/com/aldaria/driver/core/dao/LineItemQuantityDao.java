/*
 * Keeps LineItemQuantity rows that summarise planned and outstanding quantity, derived from
 * LineItem rows read through LineItemDao. createLineItemQuantities is the entry point. It first
 * adds one order-less row per SKU summing that SKU's loose (boxless) line items, then one row per
 * boxed line item unless a row with the same SKU, order and box already exists. The other methods
 * read these rows by order, SKU description, pending quantity or box key, and updateItemsFromBox
 * zeroes pendingQuantity for a box. generateLineItemQuantity computes a row for one SKU and order
 * without storing it. Most failures are logged and turned into null, empty or false, but some
 * methods rethrow MonetException.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Box;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Sku;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class LineItemQuantityDao extends GenericDao<LineItemQuantity> {

    /**
     * Source of the LineItem rows; its query builder drives every LineItem query in this class.
     */
    @Inject
    LineItemDao lineItemDao;
    @Inject
    SkuDao skuDao;

    @Inject
    public LineItemQuantityDao() {
        super(LineItemQuantity.class);
    }

    /**
     * Creates one quantity row per line item that has a box key. A MonetException from the
     * existence check leaves the loop and skips the remaining items.
     */
    private void createBoxesItemQuantities() {

        try {
            QueryBuilder<LineItem, Integer> lineItemQb = lineItemDao.queryBuilder();
            lineItemQb.where().isNotNull("boxKey");
            List<LineItem> boxItems = lineItemQb.query();
            for (LineItem item : boxItems) {
                createLineItemQuantity(item);
            }
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error creating the boxes");
        }
    }

    /**
     * Returns all quantity rows whose ORDERID matches; an SQLException is rethrown wrapped in
     * MonetException.
     */
    public List<LineItemQuantity> getLineItemsFromOrder(Integer orderId) throws MonetException {
        try {
            return queryBuilder().where().eq("ORDERID", orderId).query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }


    /**
     * Builds an unsaved quantity row for one SKU's loose items in one order, or returns null when
     * there are none or the query fails. For example, planned 5 and 3 with actual 2 and null give
     * a total of 8 and a pending quantity of 6.
     */
    public LineItemQuantity generateLineItemQuantity(Sku sku, int orderId) {
        LineItemQuantity quantity;
        try {
            QueryBuilder<LineItem, Integer> queryBuilder = lineItemDao.queryBuilder();
            queryBuilder.where().eq("SKUID", sku.getId()).and().
                    eq("ORDERID", orderId).and().isNull("boxKey");
            List<LineItem> items = queryBuilder.query();
            if (items.size() == 0) {
                quantity = null;
            } else {
                quantity = new LineItemQuantity();
                // The Sku is read again by id rather than taking the object that was passed in.
                quantity.setSku(skuDao.queryForId(sku.getId()));
                double totalPlannedSize = getPlannedSizeSum(items);
                double totalPendingSize = getPendingSize(items);
                quantity.setPendingQuantity(totalPendingSize);
                quantity.setTotalQuantity(totalPlannedSize);
                // A stub Order that carries only the id is enough to set the reference.
                Order order = new Order();
                order.setId(orderId);
                quantity.setOrder(order);
            }
        } catch (MonetException | SQLException e) {
            Ln.e(e, "Error creating the item");
            quantity = null;
        }
        return quantity;
    }

    /**
     * Adds up plannedSize1 over the items.
     */
    private double getPlannedSizeSum(List<LineItem> items) {
        double sum = 0D;
        for (LineItem item : items) {
            sum += item.getPlannedSize1();
        }
        return sum;
    }

    /**
     * Null actual sizes are skipped, so they count as zero.
     */
    private double getActualSizeSum(List<LineItem> items) {
        double sum = 0D;
        for (LineItem item : items) {
            if (item.getActualSize1() != null)
                sum += item.getActualSize1();
        }
        return sum;
    }

    /**
     * Pending is total planned minus total actual, with a null actual counted as 0. It can be
     * negative when more was delivered than planned: planned 4 and actual 5 give -1.
     */
    private double getPendingSize(List<LineItem> items) {
        double totalSize = 0D;
        double totalActualSize = 0D;
        for (LineItem item : items) {
            totalSize += item.getPlannedSize1();
            totalActualSize += item.getActualSize1() == null ? 0D : item.getActualSize1().doubleValue();
        }
        return totalSize - totalActualSize;
    }

    /**
     * For each SKU whose description contains the text, adds that SKU's first quantity row. An
     * entry can be null when getLineItemsQuantity finds no row or fails.
     */
    public List<LineItemQuantity> getTotalLineItemsQuantitiesBySkuDescripton(String skuDescription) {
        List<LineItemQuantity> lineItemQuantities = new ArrayList<>();
        try {
            List<Sku> skus = skuDao.queryBuilder().where().like("description", '%' + skuDescription + '%').query();
            for (Sku sku : skus) {
                lineItemQuantities.add(getLineItemsQuantity(sku.getId().intValue()));
            }
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error on method Get Total Line Items Quantities By Sku Description");
        }
        return lineItemQuantities;
    }

    /**
     * Loose rows (boxKey null) that still have a positive pending quantity.
     */
    public List<LineItemQuantity> getTotalPendingLineItemsQuantities() throws MonetException {
        try {
            QueryBuilder<LineItemQuantity, Integer> queryBuilder = queryBuilder();
            return queryBuilder.where().gt("pendingQuantity", 0D).and().
                    isNull("boxKey").query();
        } catch (SQLException e) {
            Ln.e(e, "Error getting the line items quantities");
            throw new MonetException(e);

        }
    }


    /**
     * Counts rows with the given SKU, order and box key and returns true when the count is above
     * zero; an SQLException is logged and rethrown as MonetException.
     */
    public boolean existsLineItemWithQuantity(int skuId, int orderId, String boxKey) throws MonetException {
        boolean z = false;
        try {
            QueryBuilder<LineItemQuantity, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("SKUID", skuId).and().eq("ORDERID", orderId).and().
                    eq("boxKey", boxKey).countOf();
            queryBuilder.limit(1L);
            if (getDao(LineItemQuantity.class).countOf(queryBuilder.prepare()) > 0L)
                z = true;
        } catch (SQLException e) {
            Ln.e(e, "Error verifying if there are line items");
            throw new MonetException(e);
        }
        return z;
    }

    /**
     * Pending is planned minus actual, or the full planned size when actual is null; for example,
     * planned 10 and actual 4 give 6. The row is created only if none exists for the same SKU,
     * order and box. A creation SQLException is only logged, but a MonetException from the check
     * propagates.
     */
    private void createLineItemQuantity(LineItem lineItem) throws MonetException {
        LineItemQuantity itemQuantity = new LineItemQuantity();
        itemQuantity.setSku(lineItem.getSku());
        if (lineItem.getActualSize1() == null) {
            itemQuantity.setPendingQuantity(lineItem.getPlannedSize1());
        } else {
            itemQuantity.setPendingQuantity(lineItem.getPlannedSize1() -
                    lineItem.getActualSize1());
        }
        itemQuantity.setTotalQuantity(lineItem.getPlannedSize1());
        itemQuantity.setOrder(lineItem.getOrder());
        itemQuantity.setBoxKey(lineItem.getBoxKey());
        if (!existsLineItemWithQuantity(itemQuantity.getSku().getId().intValue(),
                itemQuantity.getOrder().getId().intValue(),
                itemQuantity.getBoxKey())) {
            try {
                getDao(LineItemQuantity.class).create(itemQuantity);
            } catch (SQLException e) {
                Ln.w(e, "Error creating the line item quantities");
            }
        }
    }

    /**
     * True when any row has this SKU, whatever its order or box key; failures are logged and give
     * false.
     */
    public boolean existsLineItemWithQuantity(int skuId) {
        boolean z = false;
        try {
            QueryBuilder<LineItemQuantity, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("SKUID", skuId).countOf();
            queryBuilder.limit(1L);
            if (getDao(LineItemQuantity.class).countOf(queryBuilder.prepare()) > 0L)
                z = true;
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error verifying if there is any line item quantities");
        }
        return z;
    }

    /**
     * Returns the first row the query yields for the SKU, with no ordering, or null when there is
     * none or the query fails.
     */
    public LineItemQuantity getLineItemsQuantity(int skuId) {
        LineItemQuantity quantity;
        try {
            QueryBuilder<LineItemQuantity, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("SKUID", skuId);
            quantity = getDao(LineItemQuantity.class).queryForFirst(queryBuilder.prepare());
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error creating the line item quantities");
            quantity = null;
        }
        return quantity;
    }

    /**
     * One Box per box key with a pending quantity row.
     */
    public List<Box> getAllBoxesWithPendingItems() {

        // The raw List type lets the untyped Collections.EMPTY_LIST be returned as List<Box>.
        List list;
        try {
            QueryBuilder<LineItemQuantity, Integer> queryBuilder = queryBuilder();
            // Grouping by boxKey keeps one row per box that has any positive pending quantity.
            queryBuilder.groupBy("boxKey").where().isNotNull("boxKey").and().gt("pendingQuantity", 0);
            list = extractBoxFromLineItemQuantity(queryBuilder.query());
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error retrieving the boxkeys");
            list = Collections.EMPTY_LIST;
        }
        return list;
    }

    /**
     * Matches on the Sku description, joined to loose quantity rows only; on failure it returns
     * the empty list it started with.
     */
    public List<LineItemQuantity> getLineItemQuantityBySkuKey(String skuDescription) {

        List<LineItemQuantity> result = new ArrayList<>();
        try {
            QueryBuilder<LineItemQuantity, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().isNull("boxKey");
            QueryBuilder<Sku, Integer> skuQueryBuilder = skuDao.queryBuilder();
            skuQueryBuilder.where().like("description", '%' + skuDescription + '%');
            result = queryBuilder.join(skuQueryBuilder).query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error querying the line items quantities");

        }
        return result;
    }

    /**
     * Makes one Box per row without the isChecked filter that LineItemDao applies.
     */
    private List<Box> extractBoxFromLineItemQuantity(List<LineItemQuantity> items) {
        List<Box> boxes;
        if (items.isEmpty()) {
            boxes = Collections.EMPTY_LIST;
        } else {
            boxes = new ArrayList<>();
            for (LineItemQuantity item : items) {
                Box box = new Box();
                box.setBoxKey(item.getBoxKey());
                boxes.add(box);
            }
        }
        return boxes;
    }

    /**
     * Summing absolute values makes over-deliveries add up instead of cancelling out: pending
     * values 3 and -2 give 5, not 1.
     */
    public double getPendingQuantity() throws MonetException {
        return queryRawValue("SELECT SUM(abs(pendingQuantity)) FROM lineitemquantity");
    }

    /**
     * Marks every row of the box as fully handled by setting pendingQuantity to 0; failures are
     * only logged.
     */
    public void updateItemsFromBox(String boxKey) {
        try {
            UpdateBuilder<LineItemQuantity, Integer> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("pendingQuantity", 0).where().eq("boxKey", boxKey);
            updateBuilder.update();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error settings box items as checked");
        }
    }

    /**
     * The SKU pass must run before the box pass, because existsLineItemWithQuantity(skuId) matches
     * boxed rows too; if the boxed rows came first, SKUs that appear in boxes would never get a
     * loose row.
     */
    public void createLineItemQuantities() {
        List<Sku> skus = skuDao.getSkuIds();
        for (Sku sku : skus) {
            if (!existsLineItemWithQuantity(sku.getId().intValue())) {
                createLineItemQuantity(sku);
            }
        }
        createBoxesItemQuantities();
    }

    /**
     * The row sums loose items across all orders and has no order set; when the SKU has no loose
     * items, no row is created.
     */
    private void createLineItemQuantity(Sku sku) {
        try {
            QueryBuilder<LineItem, Integer> queryBuilder = lineItemDao.queryBuilder();
            queryBuilder.where().eq("SKUID", sku.getId()).
                    and().isNull("boxKey");
            List<LineItem> lineItems = queryBuilder.query();
            if (lineItems.size() != 0) {
                LineItemQuantity lineItemQuantity = new LineItemQuantity();
                lineItemQuantity.setSku(sku);
                double totalPlannedSize = getPlannedSizeSum(lineItems);
                double totalActualSizeSum = getActualSizeSum(lineItems);
                lineItemQuantity.setPendingQuantity(totalPlannedSize - totalActualSizeSum);
                lineItemQuantity.setTotalQuantity(totalPlannedSize);
                this.create(lineItemQuantity);
            }
        } catch (MonetException | SQLException e) {
            Ln.w(e, "Error creating load line item quantity");
        }
    }
}
