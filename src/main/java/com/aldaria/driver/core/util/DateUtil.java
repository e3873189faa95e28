/*
 * Formats dates through one shared SimpleDateFormat, checks elapsed time against minute thresholds
 * and builds a short display string. The display string uses the session locale's time format,
 * plus its date format when the date is not today. The formatter is created lazily with the
 * default locale, and setLocale can replace it.
 */
package com.aldaria.driver.core.util;

import android.text.format.DateUtils;

import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.Session;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Interval;

@Singleton
public class DateUtil {

    /**
     * Milliseconds per minute as a long, so products with it are computed in long arithmetic.
     */
    private static final long MINUTE_TO_MILLIS = 1000 * 60;
    /**
     * Shared by all formatting calls; each call overwrites its pattern before use.
     */
    private SimpleDateFormat dateFormatter;

    /**
     * Synchronized because applying the pattern and formatting are two steps on the same shared
     * formatter, and an interleaved call could change the pattern in between.
     */
    public synchronized String getFormattedDate(Date date, String format) {
        setPattern(format);
        return getSimpleDateFormat().format(date);
    }

    public SimpleDateFormat getSimpleDateFormat(){
        if(dateFormatter==null) {
            dateFormatter = new SimpleDateFormat("", Locale.getDefault());
        }
        return dateFormatter;
    }

    public static Date getActualDate(){
        return new Date();
    }

    private void setPattern(String pattern){
        getSimpleDateFormat().applyPattern(pattern);
    }

    public boolean isToday(Date date){
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Replaces the formatter outright, so the next format call re-applies its pattern to the new
     * instance.
     */
    public void setLocale(Locale locale){
        dateFormatter = new SimpleDateFormat("", locale);
    }

    /**
     * True only when strictly more than the given minutes have elapsed. For example, minutes=5
     * gives 300000 ms, so a difference of 300000 is false and 300001 is true. A departure later
     * than current time gives a negative difference and false.
     */
    public boolean isOverMinuteRange(long currentTime, long departureTime, int minutes){
        long timeDifferenceMinutes = currentTime - departureTime;
        return timeDifferenceMinutes > minuteToMilliseconds(minutes);
    }

    /**
     * Joda's Interval rejects an end before its start, so departureTime must not exceed
     * arrivalTime. Partial minutes are truncated: 90 seconds gives 1.
     */
    public int getTimeDifferenceInMinutes(long arrivalTime, long departureTime) {
        Interval interval = new Interval(departureTime, arrivalTime);
        return (int) interval.toDuration().getStandardMinutes();
    }

    private long minuteToMilliseconds(int timeInMinutes) {
        // timeInMinutes is promoted to long before multiplying, so large minute counts do not
        // overflow int.
        return Long.valueOf(timeInMinutes * MINUTE_TO_MILLIS);
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns "-" for null. For a date today it returns only the time. Otherwise it returns date,
     * a space, then time, for example "dd/MM/yyyy" plus "HH:mm" gives "05/03/2020 14:30".
     */
    public String getFormattedDate(Date date) {
        String dateString = "-";

        if (date != null){
            I18NLocale i18NLocale = Session.getSession().getI18nLocale();
            String time = getFormattedDate(date, i18NLocale.getTimeFormat());
            String day = isToday(date) ? "" : getFormattedDate(date, i18NLocale.getDateFormat()) + " ";
            dateString = day + time;
        }

        return dateString;
    }
}
