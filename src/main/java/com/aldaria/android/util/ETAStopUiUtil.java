/*
 * Formats an ETA stop's arrival as a 12-hour "hh:mm AM/PM" string in the device's default time
 * zone, using the actual arrival when set and the projected one otherwise.
 */
package com.aldaria.android.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.ETAStop;

import java.util.Calendar;
import java.util.Date;

@Singleton
public class ETAStopUiUtil {

    private static final String AM = "AM";
    private static final String PM = "PM";

    @Inject
    public ETAStopUiUtil() {
    }

    public String formatArrivalMessage(ETAStop etaStop) {
        Date arrivalDate;
        if (etaStop.getActualArrival() == null) {
            arrivalDate = etaStop.getProjectedArrival();
        } else {
            arrivalDate = etaStop.getActualArrival();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(arrivalDate);
        String meridian = c.get(Calendar.AM_PM) == Calendar.AM ? AM : PM; // Get meridian (AM or PM).
        // Calendar.HOUR runs from 0 to 11, so 12:30 formats as "00:30 PM" and 13:05 as "01:05 PM".
        int hour = c.get(Calendar.HOUR);
        int minutes = c.get(Calendar.MINUTE);
        // Values below 10 get a leading zero, so hour 9 and minute 7 give "09:07".
        return ((hour < 10) ? "0" + hour : hour) + ":" + ((minutes < 10) ? "0" + minutes : minutes) + " " + meridian;
    }
}
