/*
 * Manages delivery and pickup line items stored through lineItemDao. It answers which items in an
 * order, box or stop are still untreated, sets reason codes and actual sizes, and writes items
 * back with the update inherited from GenericService. Pending checks merge the dao's untreated
 * delivery and pickup lists and skip items flagged damaged. Stop-level operations first collect
 * the stop's orders through orderDao. sendLineItemsRequest packs a delivery-request copy of every
 * item in a stop into one asynchronous size-update request.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LineItemDao;
import com.aldaria.driver.core.dao.OrderDao;
import com.aldaria.driver.core.dao.ReasonCodeDao;
import com.aldaria.driver.core.dao.SkuDao;
import com.aldaria.driver.core.domain.Box;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.ReasonCode;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.dto.LineItemListDTO;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class LineItemService extends GenericService<LineItem> {

    @Inject
    LineItemDao lineItemDao;

    @Inject
    RequestNetwork requestNetwork;

    @Inject
    SkuDao skuDao;

    @Inject
    AbstractDeliveryService abstractDeliveryService;

    @Inject
    ReasonCodeDao reasonCodeDao;

    @Inject
    OrderDao orderDao;

    @Inject
    public LineItemService() {
    }

    /**
     * Clears line items and then SKUs. If the line item delete fails, the SKU delete is skipped.
     * The error is only logged, so the caller never learns that the wipe was incomplete.
     */
    @Override
    public void deleteAll() {
        try {
            lineItemDao.deleteAll();
            skuDao.deleteAll();
        } catch (MonetException e) {
            Ln.e(e, "Error to delete LineItems");
        }
    }

    @Override
    protected GenericDao<LineItem> getDao() {
        return lineItemDao;
    }

    public List<LineItem> getItemsFromOrder(int orderId) {
        return lineItemDao.getItemsFromOrder(orderId);
    }

    public List<LineItem> getSearchLineItemsFromOrder(int orderId, String boxKey, String search) {
        return lineItemDao.getSearchLineItemsFromOrder(orderId, boxKey, search);
    }

    /**
     * Assigns the reason code by id through abstractDeliveryService, unlike the local
     * setReasonCode, which takes a loaded ReasonCode, and then persists the item. A failed update
     * is logged and swallowed.
     */
    public void treatLineItem(LineItem lineItem, Integer reasonCodeId, ReasonCodeType reasonCodeType) {
        abstractDeliveryService.setReasonCode(lineItem, reasonCodeId, reasonCodeType);
        try {
            update(lineItem);
        } catch (MonetException e) {
            Ln.e(e, "Error to update lineitem");
        }
    }

    /**
     * Appends pickup items to the list returned for delivery items, so the dao's list must accept
     * addAll. Delivery items come first in the result.
     */
    public List<LineItem> getItemsNotTreated(Integer orderId) {
        List<LineItem> items = getDeliveryItemsNotTreated(orderId);
        items.addAll(getPickupItemsNotTreated(orderId));
        return items;
    }

    /**
     * True once any untreated item is not damaged. For example, two untreated items with one
     * damaged still count as pending. No untreated items, or only damaged ones, give false.
     */
    public boolean hasPendingItemsInOrder(Integer orderId) {
        boolean hasPending = false;
        List<LineItem> lineItems = getItemsNotTreated(orderId);
        if (!lineItems.isEmpty()) {
            for (LineItem lineItem : lineItems) {
                if (!lineItem.isDamaged()) {
                    hasPending = true;
                    break;
                }
            }
        }

        return hasPending;
    }

    /**
     * Sends every item of the stop, not only untreated ones. When the stop's orders hold no items,
     * no request is built at all.
     */
    public void sendLineItemsRequest(Integer stopId) {
        List<Order> orders = orderDao.getOrdersFromStop(stopId);
        List<LineItem> lineItems = new ArrayList<LineItem>();
        List<LineItem> requestLineItems = new ArrayList<LineItem>();

        for (Order order : orders) {
            lineItems.addAll(getItemsFromOrder(order.getId()));
        }
        if (lineItems.size() != 0) {
            for (LineItem lineItem : lineItems) {
                // getDeliveryRequest(LineItem.class) produces the request form of the item. The
                // stored item itself is not placed in the request list.
                requestLineItems.add(lineItem.getDeliveryRequest(LineItem.class));
            }

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setRequestBodySerialized(new LineItemListDTO(requestLineItems));
            // Both the action type and the service path come from LINE_ITEM_SIZE_UPDATE, so they
            // always match.
            requestBuilder.setActionType(AldariaServices.LINE_ITEM_SIZE_UPDATE);
            requestBuilder.setService(AldariaServices.LINE_ITEM_SIZE_UPDATE.getText());
            requestNetwork.makeAsyncRequest(requestBuilder.build());
        }
    }

    /**
     * Bulk-completes a stop. The reason code is loaded once. If it is not found, setReasonCode
     * leaves the items unchanged, but sizes are still applied. Any MonetException stops the loop,
     * and items updated before it stay updated.
     */
    public void applySizesToAllLineItems(Integer stopId, Integer reasonCodeId, ReasonCodeType reasonCodeType) {
        try {
            List<Order> orders = orderDao.getOrdersFromStop(stopId);
            List<LineItem> lineItems = new ArrayList<LineItem>();
            ReasonCode reasonCode = reasonCodeDao.queryForId(reasonCodeId);

            for (Order order : orders) {
                lineItems.addAll(getItemsNotTreated(order.getId()));
            }

            for (LineItem lineItem : lineItems) {
                // Re-checks isTreated on items already drawn from the untreated lists before
                // resetting them.
                if (!lineItem.isTreated()) {
                    // The delivery state is reset before new sizes are applied. For reason code
                    // types other than delivery or undeliverable, the item is only reset and
                    // saved.
                    lineItem.resetDeliveryState();
                    if (reasonCodeType == ReasonCodeType.DELIVERY_REASON_CODE) {
                        setSizesToFullDelivery(lineItem);
                        setReasonCode(lineItem, reasonCode, reasonCodeType);
                    } else if (reasonCodeType == ReasonCodeType.UNDELIVERABLE_REASON_CODE) {
                        setSizesToFullUndeliverable(lineItem);
                        setReasonCode(lineItem, reasonCode, reasonCodeType);
                    }
                    update(lineItem);
                }
            }
        } catch (MonetException e) {
            Ln.e(e, "Error to update lineitem");
        }
    }

    /**
     * Maps the reason code type to one field on the item. A null code changes nothing, and types
     * not listed here are ignored. Short and undeliverable codes share the short reason code
     * field.
     */
    public void setReasonCode(LineItem lineItem, ReasonCode reasonCode, ReasonCodeType reasonCodeType) {
        if (reasonCode != null) {

            if (reasonCodeType == ReasonCodeType.DAMAGED_REASON_CODE) {
                lineItem.setDamagedReasonCode(reasonCode);
            } else if (reasonCodeType == ReasonCodeType.DELIVERY_REASON_CODE) {
                lineItem.setDeliveryReasonCode(reasonCode);
            } else if (reasonCodeType == ReasonCodeType.OVER_REASON_CODE) {
                lineItem.setOverReasonCode(reasonCode);
            } else if (reasonCodeType == ReasonCodeType.PICKUP_REASON_CODE) {
                lineItem.setPickupReasonCode(reasonCode);
            } else if (reasonCodeType == ReasonCodeType.SHORT_REASON_CODE
                    || reasonCodeType == ReasonCodeType.UNDELIVERABLE_REASON_CODE) {
                lineItem.setShortReasonCode(reasonCode);
            }
        }
    }

    /**
     * Copies planned sizes into actual sizes on the item's own side. A delivery item gets delivery
     * sizes, and any other item gets pickup sizes. For example, a planned 3, 2, 1 becomes an
     * actual 3, 2, 1.
     */
    public void setSizesToFullDelivery(LineItem lineItem) {
        if (lineItem.isDelivery()) {
            lineItem.setActualSize1(lineItem.getPlannedSize1());
            lineItem.setActualSize2(lineItem.getPlannedSize2());
            lineItem.setActualSize3(lineItem.getPlannedSize3());
        } else {
            lineItem.setActualPickupSize1(lineItem.getPlannedPickupSize1());
            lineItem.setActualPickupSize2(lineItem.getPlannedPickupSize2());
            lineItem.setActualPickupSize3(lineItem.getPlannedPickupSize3());
        }
    }

    /**
     * Zeroes all three actual sizes on the item's side. The opposite side keeps its values.
     */
    public void setSizesToFullUndeliverable(LineItem lineItem) {
        if (lineItem.isDelivery()) {
            lineItem.setActualSize1(0.0);
            lineItem.setActualSize2(0.0);
            lineItem.setActualSize3(0.0);
        } else {
            lineItem.setActualPickupSize1(0.0);
            lineItem.setActualPickupSize2(0.0);
            lineItem.setActualPickupSize3(0.0);
        }
    }

    /**
     * Same rule as the order check, limited to items whose box key equals boxKey.
     */
    public boolean hasPendingItemsInBox(Integer orderId, String boxKey) {
        boolean hasPending = false;
        List<LineItem> lineItems = new ArrayList<LineItem>();
        lineItems.addAll(getDeliveryItemsNotTreated(orderId, boxKey));
        lineItems.addAll(getPickupItemsNotTreated(orderId, boxKey));
        if (!lineItems.isEmpty()) {
            for (LineItem lineItem : lineItems) {
                if (!lineItem.isDamaged()) {
                    hasPending = true;
                    break;
                }
            }
        }
        return hasPending;
    }

    /**
     * Returns true at the first order with a pending item, without checking the rest. A stop with
     * no orders gives false.
     */
    public boolean hasPendingItemsInStop(Integer stopId) {
        boolean hasPending;
        List<Order> orders = orderDao.getOrdersFromStop(stopId);
        for (Order order : orders) {
            if (hasPendingItemsInOrder(order.getId())) {
                hasPending = true;
                return hasPending;
            }
        }
        hasPending = false;
        return hasPending;
    }

    /**
     * Keeps only items whose box key equals box. A null box matches nothing and yields an empty
     * list. The result is a new list, so callers may add to it.
     */
    public List<LineItem> getDeliveryItemsNotTreated(int orderId, String box) {
        List<LineItem> items = new ArrayList<LineItem>();
        for (LineItem lineItem : lineItemDao.getDeliveryItemsNotTreated(orderId)) {
            if (box != null && box.equals(lineItem.getBoxKey())) {
                items.add(lineItem);
            }
        }
        return items;
    }

    public List<LineItem> getDeliveryItemsNotTreated(int orderId) {
        return lineItemDao.getDeliveryItemsNotTreated(orderId);
    }

    public List<LineItem> getPickupItemsNotTreated(int orderId, String box) {
        List<LineItem> items = new ArrayList<LineItem>();
        for (LineItem lineItem : lineItemDao.getPickupItemsNotTreated(orderId)) {
            if (box != null && box.equals(lineItem.getBoxKey())) {
                items.add(lineItem);
            }
        }
        return items;
    }

    public List<LineItem> getPickupItemsNotTreated(int orderId) {
        return lineItemDao.getPickupItemsNotTreated(orderId);
    }

    public List<String> getBoxFromOrder(Integer orderId) {
        return lineItemDao.getBoxFromOrder(orderId);
    }

    public List<String> getBoxFromOrderSearch(Integer orderId, String search) {
        return lineItemDao.getBoxFromOrderSearch(orderId, search);
    }

    public List<LineItem> getItemsOutOfBoxes(Integer orderId) {
        return lineItemDao.getItemsOutOfBoxes(orderId);
    }

    public List<LineItem> getItemsOutOfBoxesSearch(Integer orderId, String search) {
        return lineItemDao.getItemsOutOfBoxesSearch(orderId, search);
    }

    public List<LineItem> getLineItemsFromBox(Integer orderId, String box) {
        return lineItemDao.getLineItemsFromBox(orderId, box);
    }

    /**
     * Relies on the box overload returning a fresh list, which is then extended with the pickup
     * items.
     */
    public List<LineItem> getLineNotTreatedItemsFromBox(Integer orderId, String box) {
        List<LineItem> lineItems = getDeliveryItemsNotTreated(orderId, box);
        lineItems.addAll(getPickupItemsNotTreated(orderId, box));
        return lineItems;
    }

    public List<Box> getBoxByKey(String boxKey) {
        return lineItemDao.getBoxByKey(boxKey);
    }

    public List<Box> getPendingBoxByKey(String boxKey) {
        return lineItemDao.getPendingBoxByKey(boxKey);
    }

    public List<Box> getBoxByOrderId(int orderID) {
        return lineItemDao.getBoxByOrderId(orderID);
    }

    /**
     * Unlike the update paths above, a failure here propagates to the caller.
     */
    public void createIfNotExists(Collection<LineItem> lineItems) throws MonetException {
        lineItemDao.createIfNotExists(lineItems);
    }
}
