/*
 * Feeds a list of BoxObject items to a list view, drawing separator entries with their own layout
 * and all other entries as box rows. For each position, getView inflates a new view, wraps it in
 * an OrderLevelDetailRow and fills it from the item. The items come from setListProvider and the
 * inflater from injection, so both must be in place before the list is drawn; with no items,
 * getCount is zero.
 */
package com.aldaria.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.row.OrderLevelDetailRow;
import com.aldaria.android.domain.BoxObject;
import com.aldaria.driver.core.domain.OrderDetailType;

import java.util.List;

public class BoxAdapter extends BaseAdapter {

    private List<BoxObject> boxObjects;

    @Inject LayoutInflater inflate;

    public BoxAdapter() {}

    public void setListProvider(List<BoxObject> items) {
        boxObjects = items;
    }

    @Override
    public int getCount() {
        return boxObjects != null ? boxObjects.size() : 0;
    }

    @Override
    public BoxObject getItem(int position) {
        // Returns null when there are no items instead of indexing an empty list.
        return boxObjects != null && !boxObjects.isEmpty() ? boxObjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids carry no identity here.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The recycled view v is ignored and a new one is inflated, since a separator and a box
        // row use different layouts.
        View view = inflateView(boxObjects.get(position));

        OrderLevelDetailRow row = inflateRow(view);
        fillRow(boxObjects.get(position), row);
        return view;
    }

    private void fillRow(BoxObject boxObject, OrderLevelDetailRow row) {
        row.getTextViewLineItemID().setText(boxObject.getDescription());

        if (boxObject.getSkuDescription() != null) {
            row.getTextViewLineItemDescription().setText(boxObject.getSkuDescription());
        }

        // Separators show only the description and the optional SKU text; the treated background,
        // pick-up arrow and size apply to box rows alone.
        if (boxObject.getOrderDetailType() != OrderDetailType.SEPARATOR) {
            if (boxObject.getTreated()) {
                row.getTextViewLineItemID().setBackgroundResource(R.drawable.box_default);
            } else {
                // Resource 0 clears any background.
                row.getTextViewLineItemID().setBackgroundResource(0);
            }

            // Pick-up items get the down arrow and all others the up arrow.
            if (boxObject.getPickUp()) {
                row.getImageView().setImageResource(R.drawable.image_down_icon);
            } else {
                row.getImageView().setImageResource(R.drawable.image_up_icon);
            }

            if (boxObject.getSize1() != null) {
                row.getDeliveryPlannedSize1().setText(String.valueOf(boxObject.getSize1()));
            }
        }
    }

    /**
     * Protected so a subclass can supply its own row wrapper or layout choice.
     */
    protected OrderLevelDetailRow inflateRow (View view) {
        return new OrderLevelDetailRow(view);
    }

    protected View inflateView (BoxObject boxObject) {
        return boxObject.getOrderDetailType() == OrderDetailType.SEPARATOR ? inflate.inflate(R.layout.separator_box_list, null) :
                inflate.inflate(R.layout.row_box_list, null);
    }
}
