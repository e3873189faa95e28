/*
 * Gives survey questions a date row and a time row. Each row has a button that shows an injected
 * picker fragment and a text view that shows the picked value. addDatePicker and addTimePicker
 * build the rows and register set-listeners on the pickers. Those listeners write formatted text
 * into dateText and timeText, so each add method must run before its picker can be used.
 * Subclasses read the picked values back from those text views.
 */
package com.aldaria.android.fragment.survey.base;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.fragment.DatePickerFragment;
import com.aldaria.android.fragment.TimePickerFragment;

public abstract class BaseDateTimeSurveyFragment extends BaseSurveyFragment {
    @Inject protected DatePickerFragment datePickerFragment;

    @Inject protected TimePickerFragment timePickerFragment;

    /**
     * Null until addDatePicker runs. The date-set listener writes here.
     */
    protected TextView dateText;

    protected TextView timeText;

    protected Button dateButton;

    protected Button timeButton;

    /**
     * Listeners are final fields, so every row built by this instance shares the same handlers.
     */
    private final View.OnClickListener onDateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            datePickerFragment.show(getFragmentManager(), "DatePicker");
        }
    };

    /**
     * DatePickerDialog reports a zero-based month, hence the +1. Month index 2 with day 5 shows as
     * "05/03/" followed by the year.
     */
    private final DatePickerDialog.OnDateSetListener onDateSetListener = (view, editYear, editMonth, editDay) ->
            dateText.setText(formatVisibleDate(editDay, editMonth + 1, editYear));

    private final View.OnClickListener onTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            timePickerFragment.show(getFragmentManager(), "TimePicker");
        }
    };

    /**
     * Hour and minute are shown as delivered, for example hour 9, minute 5 gives "09:05".
     */
    private final TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hour, minute) ->
            timeText.setText(formatVisibleTime(hour, minute));

    /**
     * The row is button then text, placed horizontally and appended to the given layout. If it is
     * called twice, dateText points at the newer row, so only that row is updated.
     */
    public void addDatePicker(LinearLayout linearLayout) {
        LinearLayout dateLayout = new LinearLayout(getActivity());
        dateLayout.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);

        dateText = new TextView(getActivity());
        dateText.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        dateText.setText("--/--/----");
        dateText.setTextSize(20f);
        setDefaultPadding(dateText);

        dateButton = new Button(getActivity());
        dateButton.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        dateButton.setText(i18N.get("survey.set.date"));
        setDefaultPadding(dateButton);
        dateButton.setOnClickListener(onDateClickListener);

        dateLayout.addView(dateButton);
        dateLayout.addView(dateText);

        datePickerFragment.setDateListener(onDateSetListener);

        linearLayout.addView(dateLayout);
    }

    public void addTimePicker(LinearLayout linearLayout) {
        // The local is named dateLayout but holds the time row. It is built the same way as the
        // date row.
        LinearLayout dateLayout = new LinearLayout(getActivity());
        dateLayout.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);

        timeText = new TextView(getActivity());
        timeText.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        timeText.setText("--:--");
        timeText.setTextSize(20f);
        setDefaultPadding(timeText);

        timeButton = new Button(getActivity());
        timeButton.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        timeButton.setText(i18N.get("survey.set.time"));
        setDefaultPadding(timeButton);
        timeButton.setOnClickListener(onTimeClickListener);

        dateLayout.addView(timeButton);
        dateLayout.addView(timeText);

        timePickerFragment.setTimeListener(onTimeSetListener);

        linearLayout.addView(dateLayout);
    }

    /**
     * Pads day and month to two digits. The year is left as is.
     */
    protected String formatVisibleDate(int editDay, int editMonth, int editYear) {
        String day = Integer.toString(editDay);
        if (editDay < 10) {
            // int plus String is string concatenation here, so day "7" becomes "07".
            day = 0 + day;
        }

        String month = Integer.toString(editMonth);
        if (editMonth < 10) {
            month = 0 + month;
        }

        String year = Integer.toString(editYear);

        return day + "/" + month + "/" + year;
    }

    /**
     * Pads hour and minute below 10 with a leading zero, using the same int-plus-String
     * concatenation as formatVisibleDate.
     */
    protected String formatVisibleTime(int hour, int minute) {
        String visibleHour = Integer.toString(hour);
        if(hour < 10){
            visibleHour = 0 + visibleHour;
        }

        String visibleMinute = Integer.toString(minute);
        if(minute < 10){
            visibleMinute = 0 + visibleMinute;
        }

        return visibleHour + ":" + visibleMinute;
    }
}
