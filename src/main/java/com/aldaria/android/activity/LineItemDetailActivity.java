/*
 * Line-item detail screen that supplies line-item lookup, treatment and description to the base
 * delivery detail flow, plus the stop key read from the intent. After the base setup, onCreate
 * closes the screen with a toast when the loaded delivery is invalid. Treatment and description
 * apply only to LineItem instances.
 */
package com.aldaria.android.activity;

import android.os.Bundle;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseDeliveryDetailActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.AbstractDelivery;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.service.LineItemService;
import com.solberen.webclient.exception.MonetException;

public class LineItemDetailActivity extends BaseDeliveryDetailActivity {

    @Inject
    LineItemService lineItemService;
    private String stopKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null delivery passes this check; only a loaded delivery that reports itself invalid
        // closes the screen.
        if (abstractDelivery != null && !abstractDelivery.isValid()) {
            toastManager.showLong(i18N.get("stop.invalid.delivery"));
            finish();
        }
    }

    @Override
    public String getActionBarResourceKey() {
        return "lineitem.key.value";
    }

    @Override
    protected void extractParamsFromIntent() {
        super.extractParamsFromIntent();
        stopKey = getIntent().getStringExtra(BundleHelper.STOP_KEY.getValue());
    }

    /**
     * A query failure is logged and null is returned instead of throwing.
     */
    @Override
    public AbstractDelivery getAbstractDeliveryById(Integer id) {
        try {
            return lineItemService.queryForId(id);
        } catch (MonetException e) {
            logger.e("Error querying line item", e);
        }
        return null;
    }

    @Override
    public void treatDelivery(AbstractDelivery abstractDelivery, Integer reasonCodeId, ReasonCodeType reasonCodeType) {
        // Deliveries of any other type are ignored.
        if (abstractDelivery instanceof LineItem) {
            lineItemService.treatLineItem((LineItem)abstractDelivery, reasonCodeId, reasonCodeType);
        }
    }

    @Override
    public void setupDeliveryDescription() {
        // Re-queries the current delivery by id; the description is shown only when both the SKU
        // and its description exist, otherwise the field is disabled.
        LineItem lineItem = getLineItem();
        if (lineItem == null) {
            disableDeliveryDescription();
        } else if (lineItem.getSku() != null && lineItem.getSku().getDescription() != null) {
            deliveryDescriptionLabel.setText(i18N.get("order.lineItem.sku"));
            deliveryDescription.setText(lineItem.getSku().getDescription());
        } else {
            disableDeliveryDescription();
        }
    }

    private LineItem getLineItem() {
        LineItem lineItem = null;
        try {
            lineItem = lineItemService.queryForId(abstractDelivery.getId());
        } catch (MonetException e) {
            logger.e("Error querying line item", e);
        }
        return lineItem;
    }

    @Override
    protected String getStopKey() {
        return stopKey;
    }
}
