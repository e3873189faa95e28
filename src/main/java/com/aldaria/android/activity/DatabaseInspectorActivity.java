/*
 * Sets up a screen whose only view is a FrameLayout created in code, then places the first
 * inspector fragment, the database list, into it on a fresh start only.
 */
package com.aldaria.android.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.fragment.db_inspector.DatabaseListFragment;

/**
 * Database inspector opened from the system status screen. It hosts the inspector fragments in
 * the main_id container, starting with the list of database files; each step opened from there
 * goes on the back stack.
 */
public class DatabaseInspectorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        // The fragment transaction finds its container by this id. Without it, the add below and
        // the restore after a recreation would have no view to go into.
        container.setId(R.id.main_id);
        setContentView(container);

        // Same label as the system status menu entry that opens this screen.
        setTitle(i18N.get("Inspect Database"));

        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_id, new DatabaseListFragment())
                    .commit();
        }
    }
}
