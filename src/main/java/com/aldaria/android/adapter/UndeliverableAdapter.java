/*
 * Lists undeliverable codes as single-option rows, showing each code's description and using its
 * numeric id as the row id.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.UndeliverableCode;

import java.util.List;

public class UndeliverableAdapter  extends DefaultSingleBaseAdapter<UndeliverableCode> {

    public UndeliverableAdapter(Context context, List<UndeliverableCode> content) {
        super(context, content);
    }


    @Override
    public long getItemId(int position) {
        UndeliverableCode undeliverable = getItem(position);
        // A null code gives 0. Otherwise the id is narrowed to int, so a code with id 12 has row
        // id 12.
        return (undeliverable != null) ? undeliverable.getId().intValue() : 0;
    }


    @Override
    protected void fillRow(SingleOptionRow row, UndeliverableCode code) {
        // Sets only the option text, since the base adapter supplies and recycles the row.
        row.getOption().setText(code.getDescription());
    }

}
