/*
 * Lists cancel codes as single-choice rows that show each code's description and use the code's
 * own id as the item id.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.CancelCode;

import java.util.List;

public class CancelCodeAdapter extends DefaultSingleBaseAdapter<CancelCode> {

    public CancelCodeAdapter (Context context, List<CancelCode> cancelCodes) {
        super(context, cancelCodes);
    }

    @Override
    public long getItemId(int position) {
        CancelCode item = getItem(position);
        // A missing item yields id 0 instead of failing.
        return item != null ? item.getId() : 0;
    }

    @Override
    protected void fillRow(SingleOptionRow rowView, CancelCode data) {
        rowView.getOption().setText(data.getDescription());
    }
}
