/*
 * Reports to the server how much of a SKU has been checked at the pending checkpoint. Both
 * sendCheckpointItemUpdate overloads build a CheckpointItem whose size1 is the checked quantity
 * summed from local line-item rows. Each item carries new Sku and Checkpoint objects holding only
 * ids. It is queued through RequestNetwork as a CHECKPOINT_UPDATE_COUNT request, whose service
 * path is the enum's text unchanged.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.CheckpointDao;
import com.aldaria.driver.core.dao.LineItemQuantityDao;
import com.aldaria.driver.core.domain.Checkpoint;
import com.aldaria.driver.core.domain.CheckpointItem;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.domain.Sku;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.util.Ln;

@Singleton
public class CheckpointItemService {

    @Inject
    RequestNetwork requestNetwork;

    @Inject
    CheckpointDao checkpointDao;

    @Inject
    LineItemQuantityDao itemQuantityDao;

    public void sendCheckpointItemUpdate(int skuId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActionType(AldariaServices.CHECKPOINT_UPDATE_COUNT);
        requestBuilder.setService(AldariaServices.CHECKPOINT_UPDATE_COUNT.getText());
        requestBuilder.setRequestBodySerialized(createRequestCheckpointItem(skuId));
        requestNetwork.makeAsyncRequest(requestBuilder.build());
    }

    /**
     * Requires a pending checkpoint in CheckpointDao. Calling getId on a null result throws
     * NullPointerException before any request is built.
     */
    private CheckpointItem createRequestCheckpointItem(int skuId) {
        CheckpointItem checkpointItem = new CheckpointItem();
        checkpointItem.setSize1(getCheckedQuantityFromSku(skuId));
        Sku sku = new Sku();
        sku.setId(skuId);
        checkpointItem.setSku(sku);
        Checkpoint pendingCheckpoint = checkpointDao.getPendingCheckpoint();
        Checkpoint checkpoint = new Checkpoint();
        // Only the id is copied into a new Checkpoint, so the serialized body refers to the
        // checkpoint without carrying its other fields.
        checkpoint.setId(pendingCheckpoint.getId());
        checkpointItem.setCheckpoint(checkpoint);
        return checkpointItem;
    }

    /**
     * Only the line item's SKU id is used. The body is the same as the int overload would send for
     * that id, and the quantity covers all rows for the SKU, not just this item.
     */
    public void sendCheckpointItemUpdate(LineItemQuantity lineItemQuantity) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActionType(AldariaServices.CHECKPOINT_UPDATE_COUNT);
        requestBuilder.setService(AldariaServices.CHECKPOINT_UPDATE_COUNT.getText());
        requestBuilder.setRequestBodySerialized(createRequestCheckpointItem(lineItemQuantity));
        requestNetwork.makeAsyncRequest(requestBuilder.build());
    }

    private CheckpointItem createRequestCheckpointItem(LineItemQuantity lineItemQuantity) {
        CheckpointItem checkpointItem = new CheckpointItem();
        checkpointItem.setSize1(getCheckedQuantityFromSku(lineItemQuantity.getSku().getId()));
        Sku sku = new Sku();
        sku.setId(lineItemQuantity.getSku().getId());
        checkpointItem.setSku(sku);
        Checkpoint pendingCheckpoint = checkpointDao.getPendingCheckpoint();
        Checkpoint checkpoint = new Checkpoint();
        checkpoint.setId(pendingCheckpoint.getId());
        checkpointItem.setCheckpoint(checkpoint);
        return checkpointItem;
    }

    /**
     * Sums totalQuantity minus pendingQuantity over every row whose SKUID column equals skuId. For
     * example, rows with totals 10 and 5 and pending 4 and 5 give 6 + 0 = 6. It returns 0 when no
     * rows match or the query throws.
     */
    public double getCheckedQuantityFromSku(int skuId) {
        double checkedQuantity = 0;
        List<LineItemQuantity> productQuantity;
        try {
            productQuantity = itemQuantityDao.queryForEq("SKUID", skuId);
            for(LineItemQuantity lineItemQuantity : productQuantity) {
                checkedQuantity += lineItemQuantity.getTotalQuantity() - lineItemQuantity.getPendingQuantity();
            }
        } catch (MonetException e) {
            Ln.e(e, "Error getting the quantity for the skus");
        }
        return checkedQuantity;
    }
}
