/*
 * Supplies the load checkpoint's search results and end rule to the generic checkpoint activity.
 * Box and line-item searches yield rows only at line-item detail level, and order search only at
 * order detail level; otherwise each returns an empty list. The checkpoint ends only when the
 * service reports a pending quantity of zero; otherwise an error message is generated.
 */
package com.aldaria.android.checkpoint;

import com.google.inject.Inject;
import com.aldaria.driver.core.service.LineItemQuantityService;
import com.aldaria.driver.core.service.LineItemService;
import com.aldaria.driver.core.service.OrderService;

import java.util.Collections;
import java.util.List;

public class CheckpointLoadActivity extends CheckpointGenericActivity {
    @Inject LineItemService lineItemService;
    @Inject OrderService orderService;
    @Inject LineItemQuantityService lineItemQuantityService;

    @Override
    void validateCheckpointEnd() {
        if (lineItemQuantityService.getPendingQuantity() == 0) {
            endCheckpoint(true);
        } else {
            generateCheckpointErrorMessage();
        }
    }

    @Override
    List<? extends ViewDefinition> boxSearchResults(String s) {
        return isLineItemDetailLevel()
                ? BoxViewDefinition.toBoxViewDefinition(lineItemService.getBoxByKey(s))
                : Collections.<BoxViewDefinition>emptyList();
    }

    @Override
    List<? extends ViewDefinition> lineItemQuantityResults(String s) {
        return isLineItemDetailLevel() ?
                LineItemQuantityViewDefinition.toLineItemQuantityViewDefinition(lineItemQuantityService.getTotalLineItemsQuantitiesBySkuDescripton(s))
                : Collections.<LineItemQuantityViewDefinition>emptyList();
    }

    @Override
    List<? extends ViewDefinition> orderSearchResult(String s) {
        // Orders found by number pass through the quantity service's validation before being
        // wrapped as rows.
        return isOrderDetailLevel() ? OrderViewDefinition.toOrderViewDefinition(lineItemQuantityService.validateOrders(orderService.getAllOrdersByOrderNumber(s)))
                : Collections.<OrderViewDefinition>emptyList();
    }
}
