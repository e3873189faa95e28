/*
 * Captures a signature and a consignee name for one stop. Above the signature it lists the stop's
 * delivered, damaged and pickup orders, each with a quantity. The stop loaded from the intent
 * feeds the order lists, the consignee dialog and signature saving. Choosing a consignee in the
 * dialog swaps the select button for a name label and an edit icon. Confirming needs a consignee
 * and a saved signature, then returns the signature path and name as RESULT_OK.
 */
package com.aldaria.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseSignatureActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.dialog.LocationConsigneeDialog;
import com.aldaria.android.util.SignatureHelper;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.NumberUtils;

import java.util.List;

import roboguice.inject.InjectView;

public class StopSignatureActivity extends BaseSignatureActivity {

	/**
	 * Chooses which size figure getMessageListingType shows for each order.
	 */
	public enum ListingTypes {
		DELIVERY, PICKUP, DAMAGED 
	}

	@InjectView(R.id.consignee_label)
	private TextView chosenConsignee;

	@InjectView(R.id.edit_consignee)
	private ImageView editConsignee;

	@InjectView(R.id.delivered_orders)
	private TextView deliveredOrders;

	@InjectView(R.id.damaged_orders)
	private TextView damagedOrders;

	@InjectView(R.id.pickup_orders)
	private TextView pickupOrders;

	@InjectView(R.id.select_consignee)
	private Button selectConsignee;

	@Inject
	LocationConsigneeDialog locationConsigneeDialog;

	@Inject
	OrderService orderService;

	@Inject
	SignatureHelper signatureHelper;

	/**
	 * Loaded from the intent's stop key and reloaded by onStopChanged. It stays null when the
	 * intent has no key.
	 */
	private Stop stop;
	/**
	 * Set only by the dialog callback; onConfirm refuses to finish while it is empty.
	 */
	private String consigneeName;

	private final View.OnClickListener onClickSelectConsignee = v -> showConsigneeSelectionDialog();

    /**
     * Stores the chosen name and switches the view from the select button to the name label with
     * its edit icon.
     */
    private final LocationConsigneeDialog.OnConsigneeSelected onConsigneeSelected = new LocationConsigneeDialog.OnConsigneeSelected() {
        @Override
        public void onConsigneeSelected(String consignee) {
            consigneeName = consignee;
            toggleConsigneeButton();
        }
    };

	@Override
	protected void extractParamsFromIntent() {
		super.extractParamsFromIntent();
		// The order lists read stop.getId(), so they need the stop loaded here.
		Bundle b = this.getIntent().getExtras();
		if (b != null && b.containsKey(BundleHelper.STOP_KEY.getValue()))
			stop = stopService.getStop(b.getString(BundleHelper.STOP_KEY.getValue()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback and stop must be set before the dialog is shown from either the select
		// button or the edit icon.
		locationConsigneeDialog.setOnConsigneeSelected(onConsigneeSelected);
		locationConsigneeDialog.setStop(stop);
	}

	@Override
	protected void fillResources() {
		super.fillResources(); 
		setTitle(i18N.get("stop.signature.title"));
		selectConsignee.setText(i18N.get("consignee.prompt"));
		fillOrdersData();
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		selectConsignee.setOnClickListener(onClickSelectConsignee);
		editConsignee.setOnClickListener(onClickSelectConsignee);
	}

	private void fillOrdersData() {
		fillDeliveredOrdersData();
		fillDamagedOrders();
		fillPickupOrders();
	}

	/**
	 * An empty order list hides the line instead of showing an empty message; the damaged and
	 * pickup lists below follow the same rule.
	 */
	private void fillDeliveredOrdersData() {
		List<Order> ordersList = orderService.getDeliveredOrders(stop.getId());
		if (CollectionUtil.isEmpty(ordersList)) {
			removeDeliveryOrdersFromView();
		} else {
			deliveredOrders.setText(i18N.get("orders.delivered", new Object[]{generateOrdersMessage(ordersList, ListingTypes.DELIVERY)}));
		}
	}

	private void fillDamagedOrders() {
		List<Order> ordersList = orderService.getDamagedOrders(stop.getId());
		if (CollectionUtil.isEmpty(ordersList)) {
			removeDamagedOrdersFromView();
		} else {
			damagedOrders.setText(i18N.get("orders.damaged", new Object[]{generateOrdersMessage(ordersList, ListingTypes.DAMAGED)}));
		}
	}

	private void fillPickupOrders() {
		List<Order> ordersList = orderService.getPickupOrders(stop.getId());
		if (CollectionUtil.isEmpty(ordersList)) {
			removePickupOrdersFromView();
		} else {
			pickupOrders.setText(i18N.get("orders.pickup", new Object[]{generateOrdersMessage(ordersList, ListingTypes.PICKUP)}));
		}
	}
	
	/**
	 * Joins the orders with ", " and leaves no trailing separator. For example, orders numbered 11
	 * and 12 give "11(a), 12(b)", where a and b are their formatted sizes for the given type.
	 */
	private String generateOrdersMessage(List<Order> ordersList, ListingTypes type) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ordersList.size(); i++) {
			Order currOrder = ordersList.get(i);
			generateMessage(sb, currOrder, type);
			if (i != ordersList.size() - 1) sb.append(", ");
		}
		return sb.toString();
	}

	/**
	 * Delivered orders use actual size 1, damaged orders use damaged size 1, and pickups use
	 * actual pickup size 1.
	 */
	private String getMessageListingType(Order currOrder, ListingTypes type) {
		switch (type) {
			case DELIVERY: return NumberUtils.formatDouble(currOrder.getActualSize1());
			case DAMAGED: return NumberUtils.formatDouble(currOrder.getDamagedSize1());
			case PICKUP:  return NumberUtils.formatDouble(currOrder.getActualPickupSize1());
			default: 	  throw new RuntimeException("Must specify delivery type");
		}
	}

	private void generateMessage(StringBuilder sb, Order currOrder, ListingTypes type) {
		sb.append(currOrder.getNumber());
		sb.append("(");
		sb.append((getMessageListingType(currOrder, type)));
		sb.append(")");
	}

	private void removeDeliveryOrdersFromView() {
		deliveredOrders.setVisibility(View.GONE);
	}

	private void removeDamagedOrdersFromView() {
		damagedOrders.setVisibility(View.GONE);
	}

	private void removePickupOrdersFromView() {
		pickupOrders.setVisibility(View.GONE);
	}

	/**
	 * A missing consignee and a failed save each show a toast and keep the screen open. Data is
	 * returned only when saveSign reports success.
	 */
	@Override
	protected void onConfirm() {
		if (hasChosenConsignee()) {
			if (signatureHelper.saveSign(getSignatureView(),stop)) returnData(consigneeName,signatureHelper.getSignPath(stop));
			else toastManager.showLong(i18N.get("stop.signature.error.save"));
		} else {
			toastManager.showLong(i18N.get("stop.signature.no.consignee"));
		}
	}

    private View getSignatureView() {
        return findViewById(R.id.stop_signature_view);
    }
	
	/**
	 * Sends the signature path and consignee name back under BundleHelper keys, then closes the
	 * screen.
	 */
	private void returnData(String consigneeName, String signaturePath) {
		Intent intent = new Intent();
		intent.putExtra(BundleHelper.PATH.getValue(), signaturePath);
		intent.putExtra(BundleHelper.CONSIGNEE_NAME.getValue(), consigneeName);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void showConsigneeSelectionDialog() {
        locationConsigneeDialog.show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true whatever the base returns, so the menu event is always reported as handled.
		super.onContextItemSelected(item);
		return true;
	}

	@Override
	protected String getStopKey() {
		// Null when no stop was loaded from the intent.
		return (stop == null) ? null : stop.getKey();
	}
	
	@Override
	protected void onStopChanged(String changedStopKey) {
		super.onStopChanged(changedStopKey);
		// Reloads the stop so later signature saving and results use the changed stop.
		stop = stopService.getStop(changedStopKey);
	}
	
	private boolean hasChosenConsignee() {
		// Treats both null and "" as no consignee chosen.
		return !TextUtils.isEmpty(consigneeName);
	}

	private void toggleConsigneeButton() {
		selectConsignee.setVisibility(View.GONE);
		chosenConsignee.setVisibility(View.VISIBLE);
		chosenConsignee.setText(getChosenConsigneeTextLabel());
		editConsignee.setVisibility(View.VISIBLE);
	}

	private String getChosenConsigneeTextLabel() {
		return i18N.get("consignee.name", new Object[]{consigneeName});
	}

}
