/*
 * Lists stop types as single-option rows with their description as the label and their numeric id
 * as the row id.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.StopType;

import java.util.List;

public class StopTypeAdapter extends DefaultSingleBaseAdapter<StopType> {

    public StopTypeAdapter(Context context, List<StopType> content) {
        super(context, content);
    }


    @Override
    public long getItemId(int position) {
        // A null stop type gives id 0; otherwise the id is narrowed to int before being returned
        // as long.
        StopType stopType = getItem(position);
        return (stopType == null) ? 0 : stopType.getId().intValue();
    }


    @Override
    protected void fillRow(SingleOptionRow row, StopType stopType) {
        row.getOption().setText(stopType.getDescription());
    }

}
