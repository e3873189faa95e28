/*
 * Renders pending requests as table rows with three fields: the action type, the time of the last
 * try and the last error. getView inflates a row once, caches its text views in a TableRow tag and
 * reuses them for recycled views. fillRow then formats each field. The helpers use injected date,
 * error and translation services and the session locale.
 */
package com.aldaria.android.adapter;

import com.aldaria.android.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.adapter.row.TableRow;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.ErrorService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * This adapter renders the Pending Requests View
 */
public class RequestAdapter extends BaseAdapter {

    /**
     * Taken from the context's system service in the constructor and reused for every inflation.
     */
    private final LayoutInflater inflate;
    private List<Request> list;

    /**
     * These three are injected, not set in the constructor, and must be present before the first
     * getView.
     */
    @Inject DateUtil dateUtil;
    @Inject ErrorService errorService;
    @Inject I18N i18N;


    public RequestAdapter(Context context, List<Request> list) {
        this.list = list;
        this.inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Replaces the list reference only; the caller must notify the list of the change so it
     * redraws.
     */
    public void setRequests(List<Request> requests) {
        this.list = requests;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows.
        return list != null ? list.size() : 0;
    }


    @Override
    public Request getItem(int position) {
        // A null or empty list gives null; otherwise the position must be in range or get throws.
        return (list != null && !list.isEmpty()) ? list.get(position): null;
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when requests are added or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TableRow row;

        // A new row inflates the layout and stores its holder in the tag; a recycled row reads the
        // holder back, so findViewById runs only once per view.
        if (view == null) {
            view = inflateView();
            row = getRow(view);
            view.setTag(row);
        } else {
            row = (TableRow) view.getTag();
        }
        // Reads the list directly, which relies on getCount having been non-zero for this
        // position.
        fillRow(row, list.get(position));
        return view;
    }


    private TableRow getRow(View row) {
        TableRow tableRow = new TableRow();
        tableRow.setActionType((TextView) row.findViewById(R.id.text_action_type));
        tableRow.setLastTry((TextView) row.findViewById(R.id.text_last_try));
        tableRow.setErrorMessage((TextView) row.findViewById(R.id.text_last_error));
        return tableRow;
    }


    private View inflateView() {
        return inflate.inflate(R.layout.pending_request, null);
    }


    private void fillRow(TableRow row, Request request) {
        row.getLastTry().setText(getFormattedDate(request.getLastTry()));
        row.getErrorMessage().setText(getLastError(request));
        row.getActionType().setText(getActionType(request));
    }


    /**
     * Requests with an action type show its translated resource; requests without one fall back to
     * the raw service name.
     */
    private String getActionType(Request request) {
        return (request.getActionType() != null) ?
                i18N.get(request.getActionType().getI18NResource()) :
                request.getService();
    }


    private String getLastError(Request request) {
        String errorMessage;
        String lastErrorMessage = request.getLastError();
        // Chooses among three outcomes. An empty error shows "-". A message the error service maps
        // shows the translation of the mapped resource. An unmapped message is passed to the
        // translator as its own key.
        if (StringUtil.isEmpty(lastErrorMessage)) {
            errorMessage = "-";
        } else {
            String errorMapped = errorService.getResourceFromException(lastErrorMessage);

            errorMessage = StringUtil.isEmpty(errorMapped) ?
                    i18N.get(request.getLastError()) :
                    i18N.get(errorMapped);
        }
        return errorMessage;
    }


    private String getFormattedDate(Date lastTry) {
        String formattedDate;
        if (lastTry != null) {
            I18NLocale locale = Session.
                    getSession().
                    getI18nLocale();
            // A try made today shows only the time in the locale's time format; an older one shows
            // the locale's date format.
            formattedDate = dateUtil.isToday(lastTry) ?
                    dateUtil.getFormattedDate(lastTry, locale.getTimeFormat()) :
                    dateUtil.getFormattedDate(lastTry, locale.getDateFormat());
        } else {
            formattedDate = "-";
        }
        return formattedDate;
    }

}
