/*
 * Lists a driver's enabled hours-of-service log entries newest first and purges entries older than
 * one month, logging failures through roboguice's Ln instead of throwing.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfServiceLog;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class HoursOfServiceLogDao extends GenericDao<HoursOfServiceLog> {

    @Inject
    public HoursOfServiceLogDao() {
        super(HoursOfServiceLog.class);
    }

    /**
     * currentDriver must not be null: its id is read while the where clause is built, and a
     * NullPointerException is not caught here.
     */
    public List<HoursOfServiceLog> getHoursOfServiceLogFromDriver(Driver currentDriver) {
        List<HoursOfServiceLog> hoursOfServiceLogList;
        try {
            QueryBuilder<HoursOfServiceLog, Integer> queryBuilder = queryBuilder();
            queryBuilder
                    .where()
                    .eq("driverId", currentDriver.getId())
                    .and()
                    .eq("isEnable", true);

            queryBuilder.orderBy("eventTime", false);
            hoursOfServiceLogList = queryBuilder.query();

         } catch (SQLException | MonetException e) {
            Ln.e(e, "Error to list Hours of service log");
            // The empty list from Collections.emptyList cannot be modified, so callers must not
            // add to the result after a failure.
            hoursOfServiceLogList = Collections.emptyList();
        }

        return hoursOfServiceLogList;
    }

    public void deleteOldLogs() {
        Calendar now = Calendar.getInstance();
        // Cut-off is one calendar month before the current moment, with Calendar clamping the day
        // when the previous month is shorter.
        now.add(Calendar.MONTH, -1);
        try {
            DeleteBuilder<HoursOfServiceLog, Integer> queryBuilder = deleteBuilder();
            // le makes the cut-off inclusive, so an entry exactly one month old is deleted as
            // well.
            queryBuilder.where().le("eventTime", now.getTime());
            queryBuilder.delete();
         } catch (SQLException | MonetException e) {
             Ln.e(e, "Error to delete old Hours of service log");
        }
    }
}
