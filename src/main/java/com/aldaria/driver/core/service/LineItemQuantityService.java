/*
 * Builds per-SKU quantity records for orders and boxes, answers pending-quantity queries, and
 * performs the checks of boxes and orders. A check marks the box or order through its DAO, lowers
 * stored SKU totals where an order is involved, and pushes each change through
 * checkpointItemService. validateOrders and hasItems filter orders by whether they still have
 * pending quantities. Dependencies are field-injected, and most read paths log a MonetException
 * and return an empty list instead of throwing.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LineItemDao;
import com.aldaria.driver.core.dao.LineItemQuantityDao;
import com.aldaria.driver.core.dao.OrderDao;
import com.aldaria.driver.core.dao.SkuDao;
import com.aldaria.driver.core.domain.Box;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Sku;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class LineItemQuantityService extends GenericService<LineItemQuantity> {

    @Inject
    CheckpointItemService checkpointItemService;

    @Inject
    LineItemDao lineItemDao;

    @Inject
    LineItemQuantityDao lineItemQuantityDao;

    @Inject
    OrderDao orderDao;

    @Inject
    SkuDao skuDao;

    /**
     * Collects one record for each SKU from getSkuIds that has a line item with quantity, built by
     * the DAO for this order. SKUs for which the DAO builds nothing are skipped, so the list can
     * be empty.
     */
    public List<LineItemQuantity> generateLineItemQuantity(int orderID) {
        List<LineItemQuantity> lineItemQuantities = new ArrayList<LineItemQuantity>();
        List<Sku> skus = skuDao.getSkuIds();
        for (Sku sku : skus) {
            if (lineItemQuantityDao.existsLineItemWithQuantity(sku.getId())) {
                LineItemQuantity lineItemQuantity = lineItemQuantityDao.generateLineItemQuantity(sku, orderID);
                if (lineItemQuantity != null) {
                    lineItemQuantities.add(lineItemQuantity);
                }
            }
        }
        return lineItemQuantities;
    }

    public List<LineItemQuantity> getTotalPendingLineItemsQuantities() {
        List<LineItemQuantity> lineItemQuantities;
        try {
            lineItemQuantities = lineItemQuantityDao.getTotalPendingLineItemsQuantities();
        } catch (MonetException e) {
            Ln.e(e, "Error getting the line items quantities");
            // A failed query yields an immutable empty list rather than null.
            lineItemQuantities = Collections.emptyList();
        }
        return lineItemQuantities;
    }

    public List<LineItemQuantity> getTotalLineItemsQuantitiesBySkuDescripton(String skuDescription) {
        return lineItemQuantityDao.getTotalLineItemsQuantitiesBySkuDescripton(skuDescription);
    }

    public List<LineItemQuantity> getTotalLineItemQuantityByBoxKey(String boxKey) {
        // Produces one record per line item in the box, not merged by SKU, so a SKU on two line
        // items appears twice. The pending quantity is taken from planned size 1.
        List<LineItemQuantity> lineItemQuantities = new ArrayList<LineItemQuantity>();
        try {
            List<LineItem> boxItems = lineItemDao.getLineItemsByBox(boxKey);
            for (LineItem item : boxItems) {
                LineItemQuantity lineItemQuantity = new LineItemQuantity();
                // Refreshes the SKU from its DAO so that its fields are loaded before it is copied
                // onto the record.
                skuDao.refresh(item.getSku());
                lineItemQuantity.setSku(item.getSku());
                lineItemQuantity.setPendingQuantity(item.getPlannedSize1());
                lineItemQuantities.add(lineItemQuantity);
            }
        } catch (MonetException e) {
            Ln.e(e, "Error getting item from box");
            // Any records built before the failure are dropped, and an empty, immutable list is
            // returned.
            lineItemQuantities = Collections.emptyList();
        }
        return lineItemQuantities;
    }

    public List<LineItemQuantity> getTotalPendingLineItemQuantityByBoxKey(String boxKey) {
        List<LineItemQuantity> lineItemQuantities = new ArrayList<LineItemQuantity>();
        try {
            // Same shape as getTotalLineItemQuantityByBoxKey, but limited to the box's pending
            // line items.
            List<LineItem> boxItems = lineItemDao.getPendingLineItemsByBox(boxKey);
            for (LineItem item : boxItems) {
                LineItemQuantity lineItemQuantity = new LineItemQuantity();
                skuDao.refresh(item.getSku());
                lineItemQuantity.setSku(item.getSku());
                lineItemQuantity.setPendingQuantity(item.getPlannedSize1());
                lineItemQuantities.add(lineItemQuantity);
            }
        } catch (MonetException e) {
            Ln.e(e, "Error getting item from box");
            lineItemQuantities = Collections.emptyList();
        }
        return lineItemQuantities;
    }

    public void updateItemsFromBox(String boxKey) {
        lineItemQuantityDao.updateItemsFromBox(boxKey);
    }

    /**
     * Marks the box checked, then sends one update per SKU it holds pending (pending quantities
     * are read from its line items, so the update does not change them).
     */
    public void checkItemsFromBox(String boxKey) {
        updateItemsFromBox(boxKey);
        for (LineItemQuantity boxItem : getTotalPendingLineItemQuantityByBoxKey(boxKey)) {
            // The update is sent by SKU id as an int, once per returned entry. A SKU on several
            // pending line items in the box is therefore sent more than once.
            checkpointItemService.sendCheckpointItemUpdate(boxItem.getSku().getId().intValue());
        }
    }

    public void createLineItemQuantities() {
        lineItemQuantityDao.createLineItemQuantities();
    }

    public boolean hasItems(int orderId) {
        try {
            List<LineItemQuantity> lineItemQuantities = lineItemQuantityDao.getLineItemsFromOrder(orderId);
            // An order without any quantities is treated as having items
            if (lineItemQuantities.size() == 0) {
                return true;
            }
            for (LineItemQuantity item : lineItemQuantities) {
                // Any nonzero pending quantity counts: pendings 0 and 2 give true, while 0 and 0
                // give false.
                if (item.getPendingQuantity() != 0) {
                    return true;
                }
            }
            return false;
        } catch (MonetException e) {
            Ln.e(e, "Error checking for items");
        }
        // A failed lookup is logged, and the order is reported as having no items.
        return false;
    }

    /**
     * The order dialog's check, on the order's generated quantities and its boxes: the order is
     * marked checked and its quantities are subtracted from each SKU's stored total (for example,
     * a stored pending 10 minus 3 for this order leaves 7), then each box is checked.
     */
    public void checkAllItemsFromOrder(int orderId) {
        // The argument is evaluated first, so the order's quantities are generated before
        // setOrderAsChecked runs. The boxes are checked only after the SKU totals are lowered.
        checkAllItemsFromOrder(generateLineItemQuantity(orderId), orderId);
        for (Box box : lineItemDao.getBoxByOrderId(orderId)) {
            checkItemsFromBox(box.getBoxKey());
        }
    }

    /**
     * Marks the order checked and subtracts the given quantities from each SKU's stored total,
     * sending one update per quantity.
     */
    public void checkAllItemsFromOrder(List<LineItemQuantity> content, int orderId) {
        orderDao.setOrderAsChecked(orderId);
        for (LineItemQuantity orderQuantity : content) {
            // Looks up the stored per-SKU total by SKU id. The order's quantity is then subtracted
            // with no lower bound, so 2 minus 3 leaves -1.
            LineItemQuantity item = lineItemQuantityDao.getLineItemsQuantity(orderQuantity.getSku().getId());
            item.setPendingQuantity(item.getPendingQuantity() - orderQuantity.getPendingQuantity());
            try {
                lineItemQuantityDao.update(item);
            } catch (MonetException e) {
                Ln.e(e);
            }
            // A failed update is only logged, and the update is still sent with the value computed
            // in memory.
            checkpointItemService.sendCheckpointItemUpdate(item);
        }
    }

    public List<Order> validateOrders(List<Order> orders) {
        List<Order> validOrders = new ArrayList<Order>();
        for (Order order : orders) {
            // Orders keep their input order. An order with no quantity records passes, since
            // hasItems treats it as having items.
            if (hasItems(order.getId()))
                validOrders.add(order);
        }
        return validOrders;
    }

    public double getPendingQuantity() {
        try {
            return lineItemQuantityDao.getPendingQuantity();
        } catch (MonetException e) {
            Ln.e(e, "Error getting the sum of the planned sizes");
            // Unlike the list queries, a failure here is logged and then turned into an unchecked
            // exception.
            throw new RuntimeException("Should not reach here");
        }
    }

    public List<Box> getAllBoxesWithPendingItems() {
        return lineItemQuantityDao.getAllBoxesWithPendingItems();
    }

    public List<LineItemQuantity> getLineItemQuantityBySkuKey(String key) {
        return lineItemQuantityDao.getLineItemQuantityBySkuKey(key);
    }

    @Override
    protected GenericDao<LineItemQuantity> getDao() {
        return lineItemQuantityDao;
    }
}
