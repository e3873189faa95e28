/*
 * Shows an order's delivery details on the shared delivery-detail screen, loading and treating
 * orders through OrderService. The base class calls these overrides to fetch the delivery by id,
 * get the stop key taken from the intent, fill the description and record a treatment with a
 * reason code.
 */
package com.aldaria.android.activity;

import android.os.Bundle;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseDeliveryDetailActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.AbstractDelivery;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.service.OrderService;

public class OrderDetailActivity extends BaseDeliveryDetailActivity {

  @Inject
  OrderService orderService;

  private String stopKey;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A null delivery passes through; only a loaded delivery that reports itself invalid closes
    // the screen after a toast.
    if (abstractDelivery != null && !abstractDelivery.isValid()) {
      toastManager.showLong(i18N.get("stop.invalid.delivery"));
      finish();
    }

  }

  @Override
  protected void extractParamsFromIntent() {
    super.extractParamsFromIntent();
    stopKey = getIntent().getStringExtra(BundleHelper.STOP_KEY.getValue());
  }

  @Override
  public String getActionBarResourceKey() {
    return "order.key";
  }

  @Override
  public AbstractDelivery getAbstractDeliveryById(Integer id) {
    return orderService.getOrder(id);
  }

  @Override
  public void treatDelivery(AbstractDelivery abstractDelivery,
                            Integer reasonCodeId, ReasonCodeType reasonCodeType) {
    // Deliveries of any other type are ignored, so no treatment is recorded for them.
    if (abstractDelivery instanceof Order) {
      orderService.treatOrder((Order) abstractDelivery, reasonCodeId, reasonCodeType);
    }
  }

  @Override
  public void setupDeliveryDescription() {
    // Re-reads the order by the current delivery's id; instructions are shown only when both the
    // order and its instructions exist, otherwise the section is disabled.
    Order order = orderService.getOrder(abstractDelivery.getId());
    if (order != null && order.getSpecialInstructions() != null) {
      deliveryDescriptionLabel.setText(i18N.get("order.delivery.instructions"));
      deliveryDescription.setText(order.getSpecialInstructions());
    } else {
      disableDeliveryDescription();
    }
  }

  @Override
  protected String getStopKey() {
    return stopKey;
  }
}
