/*
 * Manages the orders of a stop on top of the order DAO: it answers queries for untreated, damaged,
 * pickup and delivered orders, applies reason codes and quantities to orders in bulk, moves orders
 * onto a cloned stop and queues size updates for upload. Bulk treatment loads the stop's orders,
 * resets each untreated one, fills its actual delivery or pickup sizes from planned values or with
 * zeros, sets the reason code and saves it. Uploads include only orders that isOrderValid accepts.
 * Most methods log a MonetException and swallow it, so callers get null, an empty list or no
 * effect; createOrUpdateOrders rethrows instead.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LineItemDao;
import com.aldaria.driver.core.dao.OrderDao;
import com.aldaria.driver.core.dao.ReasonCodeDao;
import com.aldaria.driver.core.dao.StopDao;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.ReasonCode;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.dto.OrderListDTO;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class OrderService extends GenericService<Order> {
    @Inject
    OrderDao orderDao;
    @Inject
    StopDao stopDao;
    @Inject
    ReasonCodeDao reasonCodeDao;
    @Inject
    ConfigurationService configurationService;
    @Inject
    LineItemService lineItemService;
    @Inject
    LineItemQuantityService lineItemQuantityService;
    @Inject
    LineItemDao lineItemDao;
    @Inject
    RequestNetwork requestNetwork;
    @Inject
    AbstractDeliveryService abstractDeliveryService;

    @Inject
    public OrderService() {
    }

    /**
     * Untreated delivery and pickup orders both count, but damaged ones are ignored, so a stop
     * whose only untreated orders are damaged reports false; the loop stops at the first undamaged
     * one.
     */
    public boolean hasPendingOrders(Integer stopId) {
        boolean hasPending = false;
        List<Order> orders = getOrdersNotTreated(stopId);
        if (!orders.isEmpty()) {
            for (Order order : orders) {
                if (!order.isDamaged()) {
                    hasPending = true;
                    break;
                }
            }
        }

        return hasPending;
    }

    /**
     * On a MonetException the error is logged and null is returned, so callers must null-check the
     * result.
     */
    public Order getOrder(Integer orderId) {
        Order order = null;
        try {
            order = orderDao.queryForId(orderId);
        } catch (MonetException e) {
            Ln.e(e, "Error to get Order");
        }

        return order;
    }

    public List<Order> getOrdersFromStop(int stopId) {
        return orderDao.getOrdersFromStop(stopId);
    }

    public List<Order> getSearchOrdersFromStop(int stopId, String search) {
        return orderDao.getSearchOrdersFromStop(stopId, search);
    }

    /**
     * Reason-code assignment is left to abstractDeliveryService, not to the private setReasonCode
     * below; only then is the order saved, and a failed update is only logged, so the in-memory
     * order can differ from the stored one.
     */
    public void treatOrder(Order order, Integer reasonCodeId, ReasonCodeType reasonCodeType) {
        abstractDeliveryService.setReasonCode(order, reasonCodeId, reasonCodeType);

        try {
            orderDao.update(order);
        } catch (MonetException e) {
            Ln.e(e);
        }
    }

    /**
     * Applies one reason code to every order of the stop that is not yet treated; treated orders
     * are left alone. Only DELIVERY_REASON_CODE and UNDELIVERABLE_REASON_CODE change sizes and
     * reason; with any other type each untreated order is still reset and saved.
     */
    public void applySizesToAllOrders(Integer stopId, Integer reasonCodeId, ReasonCodeType reasonCodeType) {
        try {
            List<Order> orders = getOrdersFromStop(stopId);

            // The code is looked up once for all orders; if the lookup gives null, setReasonCode
            // assigns nothing, but the sizes are still overwritten.
            ReasonCode reasonCode = reasonCodeDao.queryForId(reasonCodeId);
            for (Order order : orders) {
                if (!order.isTreated()) {
                    order.resetDeliveryState();

                    if (reasonCodeType == ReasonCodeType.DELIVERY_REASON_CODE) {
                        setSizesToFullDelivery(order);
                        setReasonCode(order, reasonCode, reasonCodeType);
                    } else if (reasonCodeType == ReasonCodeType.UNDELIVERABLE_REASON_CODE) {
                        setSizesToFullUndeliverable(order);
                        setReasonCode(order, reasonCode, reasonCodeType);
                    }

                    // This is the inherited update, which throws MonetException; because the catch
                    // sits outside the loop, one failure leaves all later orders unsaved.
                    update(order);
                }
            }
        } catch (MonetException e) {
            Ln.e(e);
        }
    }

    /**
     * Picks the order field that matches the type; UNDELIVERABLE shares the short-reason field
     * with SHORT, so an undeliverable bulk treatment stores its code as a short reason. A null
     * code changes nothing.
     */
    private void setReasonCode(Order order, ReasonCode reasonCode, ReasonCodeType reasonCodeType) {
        if (reasonCode != null) {
            if (reasonCodeType == ReasonCodeType.DAMAGED_REASON_CODE) {
                order.setDamagedReasonCode(reasonCode);
            } else if (reasonCodeType == ReasonCodeType.DELIVERY_REASON_CODE) {
                order.setDeliveryReasonCode(reasonCode);
            } else if (reasonCodeType == ReasonCodeType.OVER_REASON_CODE) {
                order.setOverReasonCode(reasonCode);
            } else if (reasonCodeType == ReasonCodeType.PICKUP_REASON_CODE) {
                order.setPickupReasonCode(reasonCode);
            } else if (reasonCodeType == ReasonCodeType.SHORT_REASON_CODE ||
                    reasonCodeType == ReasonCodeType.UNDELIVERABLE_REASON_CODE) {
                order.setShortReasonCode(reasonCode);
            }
        }
    }

    /**
     * Orders are deleted before line items in one try, so if the first delete throws, the line
     * items are kept.
     */
    @Override
    public void deleteAll() {
        try {
            orderDao.deleteAll();
            lineItemDao.deleteAll();
        } catch (MonetException e) {
            Ln.e(e);
        }
    }

    @Override
    protected GenericDao<Order> getDao() {
        return orderDao;
    }

    /**
     * No new Order objects are made: the stop's loaded orders are changed in place (damaged, over
     * and pickup reasons and all six actual sizes cleared, stop set to clonedStop) and passed to
     * createOrUpdate. Delivery and short reason codes are kept.
     */
    public void cloneOrders(int stopID, Stop clonedStop) {
        List<Order> orders = getOrdersFromStop(stopID);
        if (orders != null && !orders.isEmpty()) {
            Ln.d("Cloning orders...");
            for (Order order : orders) {
                order.setDamagedReasonCode(null);
                order.setOverReasonCode(null);
                order.setPickupReasonCode(null);

                order.setActualPickupSize1(null);
                order.setActualPickupSize2(null);
                order.setActualPickupSize3(null);
                order.setActualSize1(null);
                order.setActualSize2(null);
                order.setActualSize3(null);
                order.setStop(clonedStop);
            }

            try {
                orderDao.createOrUpdate(orders);
            } catch (MonetException e) {
                Ln.e(e);
            }
        } else {
            Ln.d("Stop not contains orders, than not clone...");
        }
    }

    /**
     * Gathers the delivery-request form of each order with at least one actual size into one
     * ORDER_SIZE_UPDATE request and hands it to requestNetwork for asynchronous sending; if no
     * order qualifies, nothing is queued.
     */
    public void putInQueueRequestOrders(int stopID) {
        List<Order> orders = getOrdersFromStop(stopID);
        List<Order> requestOrders = new ArrayList<Order>();
        if (orders != null && !orders.isEmpty()) {
            for (Order order : orders) {
                if (isOrderValid(order)) {
                    requestOrders.add(order.getDeliveryRequest(Order.class));
                }
            }

            if (!requestOrders.isEmpty()) {
                RequestBuilder requestBuilder = new RequestBuilder();
                requestBuilder.setRequestBodySerialized(new OrderListDTO(requestOrders));
                requestBuilder.setActionType(AldariaServices.ORDER_SIZE_UPDATE);
                requestBuilder.setService(AldariaServices.ORDER_SIZE_UPDATE.getText());

                requestNetwork.makeAsyncRequest(requestBuilder.build());
            }

        } else {
            Ln.d("Stop not contains orders, than not put in queue...");
        }
    }

    /**
     * False only when all three actual delivery sizes and all three actual pickup sizes are null;
     * zero counts as set, so actualSize2 = 0.0 with everything else null gives true.
     */
    public boolean isOrderValid(Order order) {
        return !((order.getActualSize1() == null && order.getActualSize2() == null && order.getActualSize3() == null) &&
                (order.getActualPickupSize1() == null && order.getActualPickupSize2() == null &&
                        order.getActualPickupSize3() == null));
    }

    /**
     * Delivery orders get their planned delivery sizes and other orders their planned pickup
     * sizes; the other group of actual fields is left as it was.
     */
    private void setSizesToFullDelivery(Order order){
        if (order.isDelivery()) {
            order.setActualSize1(order.getPlannedSize1());
            order.setActualSize2(order.getPlannedSize2());
            order.setActualSize3(order.getPlannedSize3());
        } else {
            order.setActualPickupSize1(order.getPlannedPickupSize1());
            order.setActualPickupSize2(order.getPlannedPickupSize2());
            order.setActualPickupSize3(order.getPlannedPickupSize3());
        }

    }

    /**
     * Writing 0.0 rather than null keeps the order passing isOrderValid, so it is still sent with
     * zero quantities.
     */
    private void setSizesToFullUndeliverable(Order order){
        if (order.isDelivery()) {
            order.setActualSize1(0d);
            order.setActualSize2(0d);
            order.setActualSize3(0d);
        } else {
            order.setActualPickupSize1(0d);
            order.setActualPickupSize2(0d);
            order.setActualPickupSize3(0d);
        }
    }

    public List<Order> getDamagedOrders(int stopID) {
        return orderDao.getDamagedOrders(stopID);
    }

    public List<Order> getPickupOrders(int stopID) {
        return orderDao.getPickupOrders(stopID);
    }

    public List<Order> getDeliveredOrders(int stopID) {
        return orderDao.getDeliveredOrders(stopID);
    }

    public List<Order> getDeliveryOrdersNotTreated(int stopID) {
        return orderDao.getDeliveryOrdersNotTreated(stopID);
    }

    /**
     * Pickup orders are appended to the list returned for delivery orders, so that list must be
     * mutable; delivery orders come first.
     */
    public List<Order> getOrdersNotTreated(Integer stopId) {
        List<Order> orders = getDeliveryOrdersNotTreated(stopId);
        orders.addAll(getPickupOrdersNotTreated(stopId));

        return orders;
    }

    public List<Order> getPickupOrdersNotTreated(int stopID) {
        return orderDao.getPickupOrdersNotTreated(stopID);
    }

    public List<Order> getAllOrdersWithPendingItems() {
        return orderDao.getAllOrdersWithPendingItems();
    }

    public void updatePendingOrders() {
        orderDao.updatePendingOrders();
    }

    /**
     * Keeps a matching order only if generateLineItemQuantity returns at least one line for it,
     * and refreshes that order's stop before adding it. On a MonetException any partial result is
     * dropped and an immutable empty list is returned.
     */
    public List<Order> getAllOrdersByOrderNumber(String orderNumber) {
        List<Order> pendingOrders = new ArrayList<Order>();
        try {
            List<Order> orders = orderDao.searchOrder(orderNumber);
            for (Order orderLine : orders) {
                List<LineItemQuantity> lines = lineItemQuantityService.generateLineItemQuantity(orderLine.getId());
                if (lines.size() > 0) {
                    refreshStopOnOrder(orderLine);
                    pendingOrders.add(orderLine);
                }
            }
        } catch (MonetException e) {
            Ln.e(e, "error getting orders by orderNumber");
            pendingOrders = Collections.emptyList();
        }

        return pendingOrders;
    }

    public void setOrderAsChecked(int orderID) {
        orderDao.setOrderAsChecked(orderID);
    }

    /**
     * A refresh failure is only logged, so the order keeps whatever stop data it had.
     */
    public void refreshStopOnOrder(Order order) {
        try {
            stopDao.refresh(order.getStop());
        } catch (MonetException e) {
            Ln.e(e, "Error refreshing stops");
        }
    }

    /**
     * At LINEITEM detail level, each order with no pending line items is flagged itemsTreated; at
     * other levels the orders come back unchanged. The flag is set only on these in-memory objects
     * and is not saved.
     */
    public List<Order> getTreatedOrdersFromStop(int stopID) {
        List<Order> orders = getOrdersFromStop(stopID);
        if (DetailLevel.LINEITEM == configurationService.getConfiguration().getDetailLevel()) {
            for (Order order : orders) {
                if (!lineItemService.hasPendingItemsInOrder(order.getId())) {
                    order.setItemsTreated(true);
                }
            }
        }
        return orders;
    }

    /**
     * Same flagging as getTreatedOrdersFromStop, applied to the orders that match the search text.
     */
    public List<Order> getTreatedOrdersFromSearch(String search, int stopID) {
        List<Order> orders = getSearchOrdersFromStop(stopID, search);
        if (configurationService.getConfiguration().getDetailLevel() == DetailLevel.LINEITEM) {
            for (Order order : orders) {
                if (!lineItemService.hasPendingItemsInOrder(order.getId())) {
                    order.setItemsTreated(true);
                }
            }
        }
        return orders;
    }

    /**
     * Unlike the other writers here, this one lets MonetException reach the caller.
     */
    public void createOrUpdateOrders(Collection<Order> orders) throws MonetException {
        orderDao.createOrUpdate(orders);
    }
}
