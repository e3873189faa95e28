package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldaria.android.R;
import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.android.adapter.row.OrderLevelDetailRow;
import com.aldaria.driver.core.domain.LineItem;

/**
 * Shows line items with the SKU key, description, planned size and a pickup or delivery icon.
 */
public class LineItemAdapter extends BindableAdapter<LineItem> {
	public LineItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup container) {
		// Here we inflate the view that will be return for each item of the list
		View view = inflater.inflate(R.layout.adapter_row_line_item_details, null, false);

		OrderLevelDetailRow row = new OrderLevelDetailRow(view);
		view.setTag(row);

		return view;
	}

	@Override
	public void bindView(LineItem item, int position, View view) {
		// here the view is reused and you have to set properly the values to match the correct ListItem
		OrderLevelDetailRow row = (OrderLevelDetailRow) view.getTag();

		if (item.isTreated()) {
			// Treated items get a border. Resource 0 clears it, so a reused view does not keep the
			// previous item's border.
			row.getTextViewLineItemID().setBackgroundResource(R.drawable.border_order);
		} else {
			row.getTextViewLineItemID().setBackgroundResource(0);
		}

		// Anything that is not a pickup shows the delivery icon.
		if (item.isPickup()) {
			row.getImageView().setImageResource(R.mipmap.pickup_indicator);
		} else {
			row.getImageView().setImageResource(R.mipmap.delivery_indicator);
		}
		row.getTextViewLineItemID().setText(item.getSku().getKey());
		row.getTextViewLineItemDescription().setText(item.getSku().getDescription());
		row.getDeliveryPlannedSize1().setText(String.valueOf(item.getPlannedSize1()));
	}
}
