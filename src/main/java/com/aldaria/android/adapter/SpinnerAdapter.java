/*
 * Renders organizations in a spinner. newView inflates the organization layout, and bindView
 * injects the name text view from that row into a field before setting the description. Because
 * every row shares one field, each bind must inject before it writes.
 */
package com.aldaria.android.adapter;

import com.aldaria.android.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.driver.core.domain.Organization;

/**
 * This adapter renders the row in the Organization Spinner
 */
public class SpinnerAdapter extends BindableAdapter<Organization> {

    /**
     * Shared by all rows; it points at whichever row was bound most recently.
     */
    @InjectView(R.id.text_organization_name) TextView organizationName;


    public SpinnerAdapter(Context context) {
        super(context);
    }


    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.spinner_organization, null);
    }


    @Override
    public int getViewTypeCount() {
        // Declares a single view type, so any recycled view can serve any position.
        return 1;
    }


    @Override
    public void bindView(Organization organization, int position, View view) {
        // Repoints the shared field at this row's text view; without it, setText would write into
        // a previously bound row.
        ButterKnife.inject(this, view);
        organizationName.setText(organization.getDescription());
    }

}
