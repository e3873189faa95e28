/*
 * Deletes hours-of-service events by type and fetches the newest event of any type from the
 * HoursOfServiceEvent table.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

@Singleton
public class HoursOfServiceEventDao extends GenericDao<HoursOfServiceEvent> {

    @Inject
    public HoursOfServiceEventDao() {
        super(HoursOfServiceEvent.class);
    }

    /**
     * Removes every event of the given type; failures are logged and not thrown, so callers cannot
     * tell whether rows were deleted.
     */
    public void deleteEventsByEventType(HoursOfServiceEventType eventType) {
        try {
            DeleteBuilder<HoursOfServiceEvent, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("eventType", eventType);
            deleteBuilder.delete();
        } catch (SQLException | MonetException e) {
            logger.e("Error deleting Hours of Service events of type " + eventType, e);
        }
    }

    /**
     * Newest event by eventTime across all types, or null for an empty table; unlike
     * deleteEventsByEventType, failures here are thrown.
     */
    public HoursOfServiceEvent getLastEvent() throws MonetException {
        QueryBuilder<HoursOfServiceEvent, Integer> queryBuilder = queryBuilder();
        try {
            return queryBuilder.orderBy("eventTime",false).queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
