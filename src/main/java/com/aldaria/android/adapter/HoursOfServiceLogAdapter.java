/*
 * Lists hours-of-service log entries, each row showing the event time as a date and a time in the
 * session locale's formats, plus the translated event type. newView inflates a row and tags it
 * with a HoursOfServiceLogRow. bindView reuses that tag, or builds a new row if the view has none,
 * before setting both texts. Row ids come from the entries' ids.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.android.adapter.row.HoursOfServiceLogRow;
import com.aldaria.driver.core.domain.HoursOfServiceLog;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.util.DateUtil;

public class HoursOfServiceLogAdapter extends BindableAdapter<HoursOfServiceLog> {

    @Inject
	DateUtil dateUtil;

    @Inject
    I18N i18N;

    /**
     * Static, so it holds only the row most recently made or bound; each bindView reassigns it
     * before use.
     */
    private static HoursOfServiceLogRow row;

    public HoursOfServiceLogAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        HoursOfServiceLog item = getItem(position);

        return item.getId().intValue();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(R.layout.adapter_row_hours_of_service_log, null, false);

        row = new HoursOfServiceLogRow(view);
        view.setTag(row);

        return view;
    }

    @Override
    public void bindView(HoursOfServiceLog item, int position, View view) {
        // Falls back to a new row wrapper when the view has no tag. The view is tagged again at
        // the end so that later binds find the wrapper.
        if (view.getTag() != null) {
            row = (HoursOfServiceLogRow) view.getTag();
        } else {
            row = new HoursOfServiceLogRow(view);
        }

        row.getEventTime().setText(getFormattedDate(item));
        row.getEventType().setText(i18N.get(item.getI18nResourceEventType()));

        view.setTag(row);
    }

    /**
     * Formats the same event time twice, with the date format first and then the time format, both
     * taken from the current session's locale. The two parts are joined as "<date> - <time>".
     */
    private String getFormattedDate(HoursOfServiceLog item) {
        String date = dateUtil.getFormattedDate(item.getEventTime(), Session.getSession().getI18nLocale().getDateFormat());
        date += " - " + dateUtil.getFormattedDate(item.getEventTime(), Session.getSession().getI18nLocale().getTimeFormat());

        return date;
    }
}
