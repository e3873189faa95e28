/*
 * Adapter that shows each table name as a platform one-line row; newView inflates the row without
 * attaching it, and bindView writes the name into its text1 view.
 */
package com.aldaria.android.db_inspector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.adapter.base.BindableAdapter;

/**
 * One row per table name of a database.
 */
public class TableListAdapter extends BindableAdapter<String> {

    /**
     * Built by Guice with the injected Context, which is passed on to BindableAdapter.
     */
    @Inject
    public TableListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(android.R.layout.simple_list_item_1, container, false);
    }

    @Override
    public void bindView(String tableName, int position, View view) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(tableName);
    }
}
