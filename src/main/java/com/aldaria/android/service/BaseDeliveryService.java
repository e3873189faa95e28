/*
 * Rolls actual delivery and pickup sizes up a stop's hierarchy and saves the results. With order
 * detail, the six size fields of the stop's orders are summed onto the stop. With line-item
 * detail, each order's line items are first summed onto that order and the orders are saved, and
 * then the same order-to-stop roll-up runs. Null sizes count as zero throughout.
 */
package com.aldaria.android.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.service.StopService;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This service transfers sizes from orders to stop and from line items to orders/stop.
 */
@Singleton
public class BaseDeliveryService {

	/**
	 * Persists the stop once its totals have been written.
	 */
	@Inject OrderService orderService;
	/**
	 * Persists the orders after line-item totals are written onto them.
	 */
	@Inject StopService stopService;

	/**
	 * Chooses the roll-up depth; any detail level other than ORDER or LINEITEM leaves the stop
	 * unchanged and saves nothing.
	 */
	public void transferDeliverySizes(Stop stop, DetailLevel detailLevel) throws MonetException {
		switch (detailLevel) {
			case ORDER: transferSizesFromOrders(stop); break;
			case LINEITEM: transferSizesFromLineItem(stop); break;
		}
	}

	private void transferSizesFromOrders(Stop stop) {
		Collection<Order> ordersList = stop.getOrders();
		// With no orders the stop keeps its current sizes and is not saved, rather than being
		// reset to zero.
		if (! ordersList.isEmpty()) {
			// Each total starts at zero, so the stop's old values are replaced, not added to.
			Double actualSize1Sum = 0.0D, actualSize2Sum = 0.0D, actualSize3Sum = 0.0D;
			Double actualPickupSize1Sum = 0.0D, actualPickupSize2Sum = 0.0D, actualPickupSize3Sum = 0.0D;
			for (Order order : ordersList) {
				// Null is read as zero, so orders 2.5, null and 1.0 give a stop actualSize1 of
				// 3.5.
				actualSize1Sum += order.getActualSize1() == null ? 0.0D : order.getActualSize1();
				actualSize2Sum += order.getActualSize2() == null ? 0.0D : order.getActualSize2();
				actualSize3Sum += order.getActualSize3() == null ? 0.0D : order.getActualSize3();
				actualPickupSize1Sum += order.getActualPickupSize1() == null ? 0.0D : order.getActualPickupSize1();
				actualPickupSize2Sum += order.getActualPickupSize2() == null ? 0.0D : order.getActualPickupSize2();
				actualPickupSize3Sum += order.getActualPickupSize3() == null ? 0.0D : order.getActualPickupSize3();
			}
			stop.setActualSize1(actualSize1Sum);
			stop.setActualSize2(actualSize2Sum);
			stop.setActualSize3(actualSize3Sum);
			stop.setActualPickupSize1(actualPickupSize1Sum);
			stop.setActualPickupSize2(actualPickupSize2Sum);
			stop.setActualPickupSize3(actualPickupSize3Sum);
			// Runs only after all six setters, so one update stores the complete set of totals.
			stopService.update(stop);
		}
	}

	/**
	 * Writes order totals first, then derives stop totals from them; running the two steps the
	 * other way round would build the stop from stale order sizes.
	 */
	private void transferSizesFromLineItem(Stop stop) throws MonetException {
		// A copy: the stop's order collection is lazy and would read the orders anew when saved.
		Collection<Order> orderList = new ArrayList<>(stop.getOrders());
		for (Order order : orderList) {
			Collection<LineItem> lineItems = order.getLineItems();
			// Sums restart for each order, so one order's line items never carry into the next.
			Double actualSize1Sum = 0.0D, actualSize2Sum = 0.0D, actualSize3Sum = 0.0D;
			Double actualPickupSize1Sum = 0.0D, actualPickupSize2Sum = 0.0D, actualPickupSize3Sum = 0.0D;
			for (LineItem lineItem : lineItems) {
				// Null line-item sizes add zero, as in the order-level roll-up.
				actualSize1Sum += lineItem.getActualSize1() == null ? 0.0D : lineItem.getActualSize1();
				actualSize2Sum += lineItem.getActualSize2() == null ? 0.0D : lineItem.getActualSize2();
				actualSize3Sum += lineItem.getActualSize3() == null ? 0.0D : lineItem.getActualSize3();
				actualPickupSize1Sum += lineItem.getActualPickupSize1() == null ? 0.0D : lineItem.getActualPickupSize1();
				actualPickupSize2Sum += lineItem.getActualPickupSize2() == null ? 0.0D : lineItem.getActualPickupSize2();
				actualPickupSize3Sum += lineItem.getActualPickupSize3() == null ? 0.0D : lineItem.getActualPickupSize3();

				// The order's fields receive the running sum, so after the last line item they
				// hold that order's full totals.
				order.setActualSize1(actualSize1Sum);
				order.setActualSize2(actualSize2Sum);
				order.setActualSize3(actualSize3Sum);
				order.setActualPickupSize1(actualPickupSize1Sum);
				order.setActualPickupSize2(actualPickupSize2Sum);
				order.setActualPickupSize3(actualPickupSize3Sum);
			}
			// Hands the whole copied list to the order service, which can fail with MonetException
			// and end the method before the stop is updated.
			orderService.createOrUpdate(orderList);
		}

		// Reuses the order-level roll-up, so the stop gets sums of the freshly computed order
		// sizes and is saved only if it has orders.
		transferSizesFromOrders(stop);
	}
}
