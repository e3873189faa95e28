/*
 * Single-choice list of locales that shows each locale's description and uses its id as the row
 * id. getView reuses the row holder kept in the view tag and records the row position on the
 * option view. It then fills the row and toggles it, so the selection look matches that position.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.aldaria.android.R;
import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.I18NLocale;

import java.util.List;

public class I18NLocaleAdapter extends DefaultSingleBaseAdapter<I18NLocale> {

    public I18NLocaleAdapter(Context context, List<I18NLocale> list) {
        super(context, list);
    }

    @Override
    public long getItemId(int position) {
        I18NLocale group = getItem(position);

        // A null item gives row id 0.
        return group != null ? group.getId().intValue() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleOptionRow holder;

        View view = convertView;

        if (view == null) {
            view = inflateView();
            view.setContentDescription(list.get(position).getDescription());
            holder = getOptionRow(view);
            view.setTag(holder);
        } else {
            holder = (SingleOptionRow) view.getTag();
        }

        // The position is stored on the option view under a tag key. It is set on every call
        // because recycled views move between positions.
        holder.getOption().setTag(R.id.answer_position_id, position);

        fillRow(holder, list.get(position));
        toggleRow(holder, position);

        return view;
    }

    @Override
    protected void fillRow(SingleOptionRow singleOptionRow, I18NLocale group) {
        singleOptionRow.getOption().setText(group.getDescription());
    }
}
