/*
 * Fragment that shows one database table as a plain list of text rows. newInstance stores the file
 * and table name in the arguments, and onCreateView builds an empty ListView in code.
 * onActivityCreated, which runs after it, reads the arguments and fills the list from
 * DatabaseHelperHandler.getAllRows.
 */
package com.aldaria.android.fragment.db_inspector;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldaria.android.fragment.base.BaseFragment;
import com.aldaria.driver.core.database.DatabaseHelperHandler;

import java.io.File;

/**
 * Shows the rows of one table of a database file, both passed in the arguments under
 * "database_name" and "table_name".
 */
public class TableFragment extends BaseFragment {

    private ListView rowListView;

    public static TableFragment newInstance(File file, String table) {
        Bundle args = new Bundle();
        // File is Serializable, so the file reference can be stored in the arguments.
        args.putSerializable("database_name", file);
        args.putString("table_name", table);
        TableFragment tableFragment = new TableFragment();
        tableFragment.setArguments(args);
        return tableFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rowListView = new ListView(getActivity());
        return rowListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        File database = (File) getArguments().getSerializable("database_name");
        String table = getArguments().getString("table_name");
        // The whole table is read on the calling thread before the adapter is set, and each row
        // string becomes one list item.
        rowListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                DatabaseHelperHandler.getAllRows(database, table)));
    }
}
