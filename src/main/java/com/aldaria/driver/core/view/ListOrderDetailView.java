package com.aldaria.driver.core.view;

import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.ReasonCodeType;

import java.util.List;

/**
 * Provides the necessary callback methods for the order list screen.
 */

public interface ListOrderDetailView extends BaseView{

    /**
     * @param orderId id of the order to navigate to the detail
     */
    void navigateToOrderDetail(int orderId);

    /**
     * Finishes the screen.
     */
    void finish();

    /**
     * Takes a CharSequence, so either plain or styled text can be passed as the title.
     */
    void setTitle(CharSequence shortName);

    /**
     * @param reasonCodeType it shall be used onComplete.
     * @param tintColor new color to navBar background color
     */
    void displayOrderDialog(ReasonCodeType reasonCodeType, String tintColor);

    /**
     * Display the adapter
     *
     * @param orders to fetch
     */
    void displayOrders(List<Order> orders);

    /**
     *
     * @param query when no result was found
     */
    void displaySearch(String query);

    /**
     * Call it when not found any order in the list.
     */
    void displayNoOrdersFound();

    /**
     * when need to select a reason code
     */
    void displayNeedReasonCodeDialog();
}
