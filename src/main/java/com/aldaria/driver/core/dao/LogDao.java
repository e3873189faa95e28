/*
 * Reads and prunes stored log entries by their execution time. getAll and deleteOldLogs catch
 * MonetException and SQLException themselves, log them and carry on. Callers therefore get an
 * empty list or a skipped prune instead of those exceptions.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Log;
import com.aldaria.driver.core.logger.Logger;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Singleton
public class LogDao extends GenericDao<Log> {

    @Inject
    Logger logger;

    @Inject
    public LogDao() {
        super(Log.class);
    }

    public List<Log> getAll() {
        List<Log> logs;

        try {
            // Oldest entries come first. If the query fails, the caller gets an immutable empty
            // list rather than null.
            logs = queryBuilder()
                    .orderBy("executedAt", true)
                    .query();
        } catch (MonetException | SQLException e) {
            logger.e("Error to get all logs", e);
            logs = Collections.emptyList();
        }

        return logs;
    }

    public void deleteOldLogs() {
        try {
            DeleteBuilder<Log, Integer> deleteBuilder = deleteBuilder();
            // The le condition makes the cutoff inclusive, so an entry executed exactly at the
            // cutoff is deleted too.
            deleteBuilder.where().le("executedAt", getLastWeekDate());
            deleteBuilder.delete();
        } catch (SQLException | MonetException e) {
            logger.e("Error to delete old logs", e);
        }
    }

    private Date getLastWeekDate() {
        // The cutoff is four days before the current time. For example, a call at noon on the 10th
        // removes entries executed up to noon on the 6th. Calendar rolls across month boundaries.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -4);
        return calendar.getTime();
    }
}
