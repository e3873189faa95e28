/*
 * Drives the order list screen for one stop. onCreate stores the stop, sets the title and lists
 * the stop's treated orders; later searches, QR scans and bulk deliver or undeliverable actions
 * all use that stored stop. Bulk actions either open a reason-code dialog, ask for a reason code,
 * or apply sizes at once with reason id -1. The reason-code result applies sizes to all orders or
 * all line items, depending on the configured detail level, and then closes the screen. onCreate
 * has to run first, because the other handlers dereference the stop.
 */
package com.aldaria.driver.core.presenter;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.LineItemService;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.service.ReasonCodeService;
import com.aldaria.driver.core.view.ListOrderDetailView;

import java.util.List;

public class ListOrderDetailPresenter extends BasePresenter {

    /**
     * Label passed to the order dialog by both bulk actions.
     */
    private static final String DELIVERY_TYPE = "Order";

    @Inject
    OrderService orderService;

    @Inject
    LineItemService lineItemService;

    @Inject
    ReasonCodeService reasonCodeService;

    @Inject
    ConfigurationService configurationService;

    private ListOrderDetailView view;

    private Stop stop;

    public ListOrderDetailPresenter(ListOrderDetailView view) {
        this.view = view;
    }

    public void onCreate(Stop stop) {
        this.stop = stop;
        view.setTitle(getViewTitle());
        view.displayOrders(getOrdersFromStop());
    }

    public void onSearchOrders(String searchContent) {
        view.displayOrders(getSearchOrdersFromStop(searchContent));
    }

    public void onSearchClosed() {
        view.displayOrders(getOrdersFromStop());
    }

    /**
     * Treats the scanned text as a search: zero matches shows a not-found message, exactly one
     * opens that order, and several fall back to the search view filled with the text.
     */
    public void onQrCodeResult(String text) {
        final List<Order> orders = getSearchOrdersFromStop(text);
        if (orders.isEmpty()) {
            view.displayNoOrdersFound();
        } else if (orders.size() == 1) {
            view.navigateToOrderDetail(orders.get(0).getId());
        } else {
            view.displaySearch(text);
        }
    }

    /**
     * The detail level decides whether sizes go to every order or every line item of the stop;
     * with any other level nothing is applied, but the view still finishes.
     */
    public void onReasonCodeResult(ReasonCodeType reasonCodeType, int reasonCodeId) {
        Configuration configuration = configurationService.getConfiguration();
        if (configuration.getDetailLevel() == DetailLevel.ORDER) {
            orderService.applySizesToAllOrders(stop.getId(), reasonCodeId, reasonCodeType);
        } else if (configuration.getDetailLevel() == DetailLevel.LINEITEM) {
            lineItemService.applySizesToAllLineItems(stop.getId(), reasonCodeId, reasonCodeType);
        }
        view.finish();
    }

    /**
     * If delivery reason codes exist, the user picks one. If none exist but a reason is mandatory,
     * the user is told one is needed. Otherwise sizes are applied at once with reason id -1.
     */
    public void onDeliveryAll() {
        if (!reasonCodeService.getDeliveryReasonCodes().isEmpty()) {
            view.displayOrderDialog(ReasonCodeType.DELIVERY_REASON_CODE, DELIVERY_TYPE);
        } else if (isDeliveryReasonMandatory()) {
            view.displayNeedReasonCodeDialog();
        } else {
            onReasonCodeResult(ReasonCodeType.DELIVERY_REASON_CODE, -1);
        }
    }

    private boolean isDeliveryReasonMandatory() {
        return configurationService.getConfiguration().getMandatoryReasonForDelivery();
    }

    /**
     * Same three-way choice as delivery, using the short reason codes and the short-reason
     * setting.
     */
    public void onUndeliverableAll() {
        if (!reasonCodeService.getShortReasonCodes().isEmpty()) {
            view.displayOrderDialog(ReasonCodeType.UNDELIVERABLE_REASON_CODE, DELIVERY_TYPE);
        } else if (isShortReasonMandatory()) {
            view.displayNeedReasonCodeDialog();
        } else {
            onReasonCodeResult(ReasonCodeType.UNDELIVERABLE_REASON_CODE, -1);
        }
    }

    private boolean isShortReasonMandatory() {
        return configurationService.getConfiguration().getMandatoryReasonForShort();
    }

    private String getViewTitle() {
        final Location location = stop.getLocation();
        // The location description feeds the stop.key message; a missing location or description
        // falls back to the generic Orders title.
        return location != null && location.getDescription() != null ?
                i18N.get("stop.key", new Object[]{stop.getLocation().getDescription()})
                : i18N.get("general.Orders");
    }

    private List<Order> getOrdersFromStop() {
        return orderService.getTreatedOrdersFromStop(stop.getId());
    }

    private List<Order> getSearchOrdersFromStop(String search) {
        // The search is limited to the stored stop's id.
        return orderService.getTreatedOrdersFromSearch(search, stop.getId());
    }

}
