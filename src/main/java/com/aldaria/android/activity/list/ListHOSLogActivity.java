/*
 * Shows the current driver's hours-of-service log as a list. onCreate fills the two column headers
 * with translated labels. onPostCreate then loads the log entries into a HoursOfServiceLogAdapter
 * and attaches it to the list view.
 */
package com.aldaria.android.activity.list;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.HoursOfServiceLogAdapter;
import com.aldaria.driver.core.service.HoursOfServiceLogService;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.hos_log)
public class ListHOSLogActivity extends BaseActivity {

    @InjectView(R.id.header_hos_type)
    private TextView headerHosType;

    @InjectView(R.id.header_hos_date)
    private TextView headerHosDate;

    @InjectView(R.id.list_view)
    private ListView listView;

    @Inject
    HoursOfServiceLogService hoursOfServiceLogService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // RoboGuice sets the @ContentView layout and binds the @InjectView fields inside
        // super.onCreate, so setResources must run after this call or the header views would still
        // be null.
        super.onCreate(savedInstanceState);

        setResources();

    }

    private void setResources(){
        headerHosType.setText(i18N.get("hos.notation"));
        headerHosDate.setText(i18N.get("general.date"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        HoursOfServiceLogAdapter adapter = new HoursOfServiceLogAdapter(this);
        adapter.setContent(hoursOfServiceLogService.getHoursOfServiceLogFromActualDriver());
        // The adapter is injected before it is attached, so its own dependencies are ready before
        // the list asks it for rows.
        inject(adapter);
        listView.setAdapter(adapter);
    }

}
