/*
 * Serializable ORMLite base holding three time ranges as Date pairs and seven day flags. isForDay
 * maps a Calendar day constant to its flag. formatWindows builds display text from the ranges
 * through addRange, which skips any range with a missing end.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Opening hours and up to two delivery windows, and the days of the week they apply to. Shared by
 * the days of a TimeWindowType and by the windows a location overrides them with; the subclasses
 * add the id and the owner.
 */
public class AbstractTimeWindow implements Serializable {

    /**
     * Fixed so that serialized instances still read back after the class changes.
     */
    private static final long serialVersionUID = -6413474409014264217L;

    /**
     * Only the time of day of these dates is meaningful.
     */
    @DatabaseField
    protected Date openTime;
    /**
     * Closes the range that openTime opens; formatWindows falls back to this pair only when
     * neither delivery window is complete.
     */
    @DatabaseField
    protected Date closeTime;
    /**
     * First delivery window; formatWindows lists it before the second.
     */
    @DatabaseField
    protected Date tw1Open;
    @DatabaseField
    protected Date tw1Close;
    @DatabaseField
    protected Date tw2Open;
    @DatabaseField
    protected Date tw2Close;

    /**
     * A day that is not sent reads as false, so the window does not apply on it.
     */
    @DatabaseField
    protected boolean monday;
    @DatabaseField
    protected boolean tuesday;
    @DatabaseField
    protected boolean wednesday;
    @DatabaseField
    protected boolean thursday;
    @DatabaseField
    protected boolean friday;
    @DatabaseField
    protected boolean saturday;
    @DatabaseField
    protected boolean sunday;

    /**
     * Plain reads of the flags; isForDay gives the same answers keyed by Calendar day.
     */
    public boolean getMonday() {
        return monday;
    }

    public boolean getTuesday() {
        return tuesday;
    }

    public boolean getWednesday() {
        return wednesday;
    }

    public boolean getThursday() {
        return thursday;
    }

    public boolean getFriday() {
        return friday;
    }

    public boolean getSaturday() {
        return saturday;
    }

    public boolean getSunday() {
        return sunday;
    }

    /**
     * Whether this window applies on the given day.
     *
     * @param dayOfWeek a Calendar.DAY_OF_WEEK value, for example Calendar.MONDAY
     */
    public boolean isForDay(int dayOfWeek) {
        // Cases use Calendar's constants, where SUNDAY is 1 and SATURDAY is 7, so the order of the
        // cases here does not matter.
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return monday;
            case Calendar.TUESDAY:
                return tuesday;
            case Calendar.WEDNESDAY:
                return wednesday;
            case Calendar.THURSDAY:
                return thursday;
            case Calendar.FRIDAY:
                return friday;
            case Calendar.SATURDAY:
                return saturday;
            case Calendar.SUNDAY:
                return sunday;
            // Any other value, such as 0, never matches a day.
            default:
                return false;
        }
    }

    /**
     * The delivery windows as text, for example "08:00 - 12:00 / 14:00 - 18:00". A window is left
     * out unless both its ends are set. Without any delivery window the opening hours are used,
     * and with neither the result is an empty string.
     *
     * @param timeFormat formats each time of day
     */
    public String formatWindows(DateFormat timeFormat) {
        List<String> ranges = new ArrayList<>();
        addRange(ranges, tw1Open, tw1Close, timeFormat);
        addRange(ranges, tw2Open, tw2Close, timeFormat);
        // The opening hours appear only as a fallback: with tw1 at 08:00 - 12:00 and tw2 missing
        // its close, the result is 08:00 - 12:00 even when opening hours are set.
        if (ranges.isEmpty()) {
            addRange(ranges, openTime, closeTime, timeFormat);
        }

        StringBuilder builder = new StringBuilder();
        for (String range : ranges) {
            // The separator goes only between ranges, never before the first.
            if (builder.length() > 0) {
                builder.append(" / ");
            }
            builder.append(range);
        }
        return builder.toString();
    }

    private void addRange(List<String> ranges, Date open, Date close, DateFormat timeFormat) {
        // Both ends are required; a range with only one end set adds nothing.
        if (open != null && close != null) {
            ranges.add(timeFormat.format(open) + " - " + timeFormat.format(close));
        }
    }
}
