/*
 * Lists orders as rows with a pickup or delivery icon, the order number, a treated border and a
 * planned size. bindView uses ButterKnife to bind the row's views into the adapter's own fields on
 * every call, so those fields point at the row being bound, and then fills them. Whether an order
 * counts as treated depends on the detail level read from the session when the adapter is created.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Session;

public class OrderAdapter extends BindableAdapter<Order> {
    /**
     * Read once when the adapter is built; later configuration changes do not reach an existing
     * adapter.
     */
    DetailLevel detailLevel = Session.getSession().getConfiguration().getDetailLevel();

    /**
     * These adapter-level fields are bound to the current row by each bindView and only refer to
     * that row during the call.
     */
    @InjectView(R.id.imageView)
    ImageView imageView;
    @InjectView(R.id.textViewLineItemID)
    TextView textViewLineItemID;
    @InjectView(R.id.deliveryPlannedSize1)
    TextView deliveryPlannedSize1;

    @Inject
    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.adapter_row_line_item_details, null);
    }

    @Override
    public void bindView(Order item, int position, View view) {
        // here the view is reused and you have to set properly the values to match the correct ListItem
        ButterKnife.inject(this, view);

        if (isTreated(item)) {
            textViewLineItemID.setBackgroundResource(R.drawable.border_order);
        } else {
            textViewLineItemID.setBackgroundResource(0);
        }

        if (item.isPickup()) {
            imageView.setImageResource(R.mipmap.pickup_indicator);
        } else {
            imageView.setImageResource(R.mipmap.delivery_indicator);
        }

        textViewLineItemID.setText(item.getNumber());

        Object deliveryPlannedSize1Value;

        // Delivery takes precedence when both flags are set. A delivery shows its planned size, a
        // pickup shows its planned pickup size, and an order that is neither shows empty text.
        if (item.isDelivery()) {
            deliveryPlannedSize1Value = item.getPlannedSize1();
        } else if (item.isPickup()) {
            deliveryPlannedSize1Value = item.getPlannedPickupSize1();
        } else {
            deliveryPlannedSize1Value = null;
        }

        String deliveryPlannedSize1Text = deliveryPlannedSize1Value == null ? "" : String.valueOf(deliveryPlannedSize1Value);
        deliveryPlannedSize1.setText(deliveryPlannedSize1Text);
    }

    private boolean isTreated(Order item) {
        // At LINEITEM detail level, an order counts as treated by its items' flag; at any other
        // level, by the order's own flag.
        return detailLevel == DetailLevel.LINEITEM ? item.isItemsTreated() : item.isTreated();
    }
}
