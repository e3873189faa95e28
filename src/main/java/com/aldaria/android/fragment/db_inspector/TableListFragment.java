/*
 * Shows the table names of one database file and opens a table view when a name is tapped.
 * newInstance stores the File in the fragment arguments. onActivityCreated reads that File back,
 * loads its tables through DatabaseHelperHandler.getAllTables and binds them to the injected
 * adapter. A tap replaces the main container with a TableFragment for that database and table, and
 * adds the change to the back stack.
 */
package com.aldaria.android.fragment.db_inspector;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.db_inspector.TableListAdapter;
import com.aldaria.android.fragment.base.BaseFragment;
import com.aldaria.driver.core.database.DatabaseHelperHandler;

import java.io.File;
import java.util.List;

public class TableListFragment extends BaseFragment {

    @Inject
    TableListAdapter tableListAdapter;
    private ListView tableListView;

    /**
     * Callers must build the fragment through this method, because onActivityCreated needs the
     * "database_name" argument. Arguments are kept by the fragment framework when the fragment is
     * recreated.
     */
    public static TableListFragment newInstance(File file){
        Bundle args=new Bundle();
        args.putSerializable("database_name",file);
        TableListFragment tlf=new TableListFragment();
        tlf.setArguments(args);
        return tlf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_db_inspector_table_list,container,false);
        tableListView = ((ListView) v.findViewById(R.id.db_inspector_table_list_content));
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the fragment was created without the database argument, it has nothing to show, so it
        // finishes the whole host activity.
        if(getArguments()!=null && getArguments().getSerializable("database_name")!=null){
            final File database= (File) getArguments().getSerializable("database_name");
            // The table names are read synchronously inside this lifecycle callback, before the
            // list gets its adapter.
            List<String> tableList= DatabaseHelperHandler.getAllTables(database);
            tableListAdapter.setContent(tableList);
            this.tableListView.setAdapter(tableListAdapter);
            this.tableListView.setOnItemClickListener(((parent, view, position, id) -> {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Despite the local name, this builds a TableFragment. It gets the captured
                // database File and the tapped table name.
                Fragment tableListFragment= TableFragment.newInstance(database,tableListAdapter.getItem(position));
                fragmentManager.beginTransaction().replace(R.id.main_id,tableListFragment).addToBackStack(null).commit();
                fragmentManager.executePendingTransactions();
            }));
        }else{
            getActivity().finish();
        }
    }
}
