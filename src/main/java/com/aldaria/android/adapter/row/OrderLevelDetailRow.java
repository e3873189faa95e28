/*
 * Caches the image and three text views of one order-detail row. The constructor finds them by id
 * once, so an adapter can rebind them cheaply each time the row is recycled.
 */
package com.aldaria.android.adapter.row;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.android.R;

public class OrderLevelDetailRow {

	private ImageView imageView;
	private TextView textViewLineItemID;
	private TextView textViewLineItemDescription;
	private TextView deliveryPlannedSize1;

	/**
	 * Expects a view inflated from a layout that holds all four ids; for any id the layout lacks,
	 * findViewById returns null and that field stays null.
	 */
	public OrderLevelDetailRow(View view)
	{
		imageView = (ImageView) view.findViewById(R.id.imageView);
		textViewLineItemID = (TextView) view.findViewById(R.id.textViewLineItemID);
		textViewLineItemDescription = (TextView) view.findViewById(R.id.textViewLineItemDescription);
		deliveryPlannedSize1 = (TextView) view.findViewById(R.id.deliveryPlannedSize1);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextViewLineItemID() {
		return textViewLineItemID;
	}

	public TextView getTextViewLineItemDescription() {
		return textViewLineItemDescription;
	}

	public TextView getDeliveryPlannedSize1() {
		return deliveryPlannedSize1;
	}

}
