/*
 * Lists the databases from DatabaseHelperHandler.getDatabaseList and lets the user open one or
 * send the databases by email. onCreateView only inflates the layout and keeps the list and
 * button. onActivityCreated then wires the listeners and fills the adapter. Tapping a row swaps
 * the main container to a TableListFragment for that database and pushes the change onto the back
 * stack, so Back returns to this list.
 */
package com.aldaria.android.fragment.db_inspector;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.db_inspector.DatabaseListAdapter;
import com.aldaria.android.db_inspector.DatabaseListFragmentHandler;
import com.aldaria.android.fragment.base.BaseFragment;
import com.aldaria.driver.core.database.DatabaseHelperHandler;

public class DatabaseListFragment extends BaseFragment {

    @Inject
    DatabaseListAdapter adapter;

    @Inject
    DatabaseListFragmentHandler databaseListFragmentHandler;

    private ListView databaseList;
    private Button sendDatabaseButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_db_inspector_database_list,container,false);
        this.databaseList = ((ListView)view.findViewById(R.id.db_inspector_list_content));
        this.sendDatabaseButton = ((Button)view.findViewById(R.id.db_inspector_send_button));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler gets both the host activity and this fragment, so the send flow can use
        // either one.
        sendDatabaseButton.setOnClickListener(view -> databaseListFragmentHandler.sendDatabaseEmail(getActivity(),this));
        this.databaseList.setOnItemClickListener((parent, view, position, id) -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The adapter item is passed to TableListFragment.newInstance, which takes a File, so
            // each row stands for one database file.
            Fragment tableListFragment= TableListFragment.newInstance(adapter.getItem(position));
            fragmentManager.beginTransaction().replace(R.id.main_id,tableListFragment).addToBackStack(null).commit();
            // Runs the committed replace at once instead of on a later main-thread pass, so the
            // new fragment is attached before the click handler returns.
            fragmentManager.executePendingTransactions();
        });
        // Content is loaded every time the activity is created, and before the adapter is
        // attached, so the list never shows an empty adapter first.
        this.adapter.setContent(DatabaseHelperHandler.getDatabaseList(getActivity()));
        this.databaseList.setAdapter(adapter);
    }

}
