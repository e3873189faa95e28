/*
 * DialogFragment whose onCreateDialog builds a DatePickerDialog on the current date and hands it
 * the listener stored by setDateListener, which the dialog calls with the chosen year, zero-based
 * month and day.
 */
package com.aldaria.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog that opens on today's date and reports the chosen date to the listener set
 * with setDateListener.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener dateListener;

    /**
     * Set before show; a picker without a listener only closes.
     */
    public void setDateListener(DatePickerDialog.OnDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.getInstance reads the current time in the default time zone, so the picker
        // opens on today by the device clock.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Zero-based, as DatePickerDialog expects and reports it.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), dateListener, year, month, day);
    }
}
