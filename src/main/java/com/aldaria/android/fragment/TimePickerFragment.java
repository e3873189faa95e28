/*
 * DialogFragment whose onCreateDialog builds a TimePickerDialog on the current hour and minute and
 * hands it the listener stored by setTimeListener.
 */
package com.aldaria.android.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time picker dialog that opens on the current time, in the device's 12 or 24 hour format, and
 * reports the chosen time to the listener set with setTimeListener.
 */
public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener timeListener;

    /**
     * Set before show; a picker without a listener only closes.
     */
    public void setTimeListener(TimePickerDialog.OnTimeSetListener timeListener) {
        this.timeListener = timeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23, which TimePickerDialog takes and reports whatever format
        // it displays; at 14:05 the picker opens on 2:05 PM in 12 hour format.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return new TimePickerDialog(getActivity(), timeListener, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }
}
