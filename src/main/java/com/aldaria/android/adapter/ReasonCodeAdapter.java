/*
 * Lists reason codes as single-option rows, showing each code's description and using its numeric
 * id as the row id.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.ReasonCode;

import java.util.List;

public class ReasonCodeAdapter extends DefaultSingleBaseAdapter<ReasonCode> {

    public ReasonCodeAdapter(Context context, List<ReasonCode> content) {
        super(context, content);
    }


    @Override
    public long getItemId(int position) {
        ReasonCode reason = getItem(position);
        // A null item gives id 0; otherwise the id is narrowed to int and then widened to long, so
        // id 7 becomes 7L.
        return reason == null ? 0 : reason.getId().intValue();
    }


    @Override
    protected void fillRow(SingleOptionRow row, ReasonCode reason) {
        row.getOption().setText(reason.getDescription());
    }

}
