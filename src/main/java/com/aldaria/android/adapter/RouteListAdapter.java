/*
 * Lists routes as single-option rows labelled with the formatted date, the key and an optional
 * description, using the route id as the row id.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.google.inject.Inject;
import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.util.DateUtil;

import java.util.List;

public class RouteListAdapter extends DefaultSingleBaseAdapter<Route> {

    @Inject DateUtil dateUtil;


    public RouteListAdapter(Context context, List<Route> content) {
        super(context, content);
    }


    @Override
    public long getItemId(int position) {
        Route route = getItem(position);
        // A null route gives 0; otherwise the id is narrowed to int.
        return (route == null) ? 0 : route.getId().intValue();
    }


    @Override
    protected void fillRow(SingleOptionRow row, Route route) {
        // The date format comes from the current session's locale on every bind, so a locale
        // change takes effect on the next redraw.
        String dateFormat = Session.getSession().getI18nLocale().getDateFormat();
        String formattedDate = dateUtil.getFormattedDate(route.getDate(), dateFormat);
        // With key R1, for example, this gives "date - R1 - North" when the description is North,
        // and "date - R1" when there is none.
        String description = formattedDate + " - " + route.getKey() + getDescription(route);
        row.getOption().setText(description);
    }


    private String getDescription(Route route) {
        // Returns either empty or the description with its own separator, so no dangling separator
        // appears.
        return (route.getDescription() == null) ? "" : " - " + route.getDescription();

    }

}
