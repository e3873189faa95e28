/*
 * Shows each DelayType as a single-option row labelled with its description.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.DelayType;

import java.util.List;

public class DelayReasonAdapter extends DefaultSingleBaseAdapter<DelayType> {
    public DelayReasonAdapter(Context context, List<DelayType> content) {
        super(context, content);
    }

    /**
     * The row text is set from the description alone.
     */
    @Override
    protected void fillRow(SingleOptionRow row, DelayType delayReason) {
        row.getOption().setText(delayReason.getDescription());
    }
}
