/*
 * Answers hours-of-service questions: whether an event of one type still waits for a later event
 * of another type, which event of a type is newest, and which record is in progress for a driver.
 * Event lookups go to the HoursOfServiceEvent table through GenericDao's class-taking
 * queryBuilder, while the driver lookup uses this DAO's own HoursOfService table. Failures are
 * logged and turned into false or null rather than thrown.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

@Singleton
public class HoursOfServiceDao extends GenericDao<HoursOfService> {

    @Inject
    public HoursOfServiceDao() {
        super(HoursOfService.class);
    }

    /**
     * Pending means a waiting event exists and no compared-type event has an eventTime at or after
     * the newest waiting one; waiting at 10:00 with the compared event at 09:30 gives true, at
     * 10:00 or later gives false.
     */
    public boolean isPendingEvent(HoursOfServiceEventType eventTypeWaiting,
                                  HoursOfServiceEventType eventTypeTobeCompare) {
        boolean result = false;
        try {
            // With no waiting event at all the result stays false, so pending requires that
            // something is waiting.
            HoursOfServiceEvent waitingEvent = getLastHoursOfServiceEventByType(eventTypeWaiting);
            if (waitingEvent != null) {
                QueryBuilder<HoursOfServiceEvent, Integer> queryBuilder = queryBuilder(HoursOfServiceEvent.class);
                queryBuilder
                        .where()
                        .eq("eventType", eventTypeTobeCompare)
                        .and()
                        .ge("eventTime", waitingEvent.getEventTime());

                // The descending order does not change the result, since only whether any row
                // exists is checked.
                queryBuilder.orderBy("eventTime", false);
                HoursOfServiceEvent currentEvent = queryBuilder.queryForFirst();

                if (currentEvent == null) {
                    result = true;
                }
            }


        } catch (SQLException | MonetException e) {
            // A failure leaves result false, so errors read as not pending.
            logger.e("Error checking if event is pending", e);
        }

        return result;
    }

    /**
     * Returns the event of that type with the latest eventTime, or null when none exists or the
     * query fails.
     */
    public HoursOfServiceEvent getLastHoursOfServiceEventByType(HoursOfServiceEventType eventType) {
        HoursOfServiceEvent event = null;

        try {
            QueryBuilder<HoursOfServiceEvent, Integer> queryBuilder = queryBuilder(HoursOfServiceEvent.class);
            queryBuilder
                    .where()
                    .eq("eventType", eventType);

            queryBuilder.orderBy("eventTime", false);
            event = queryBuilder.queryForFirst();

        } catch (SQLException | MonetException exception) {
            logger.e("Error retrieving event - " + eventType, exception);
        }
        return event;
    }

    /**
     * A null driver gives null without touching the database; otherwise the first in-progress row
     * for that driver's id, or null when none matches or the query fails.
     */
    public HoursOfService getCurrentHoursOfServiceByDriver(Driver driver) {
        HoursOfService serviceInProgress;
        if (driver == null) {
            serviceInProgress = null;
        } else {
            try {
                QueryBuilder<HoursOfService, Integer> queryBuilder = queryBuilder();
                queryBuilder
                        .where()
                        .eq("inProgress", true)
                        .and()
                        .eq("driverID", driver.getId());

                serviceInProgress = queryBuilder.queryForFirst();

            } catch (SQLException | MonetException sqlException) {
                logger.e("Error retrieving current hours of service", sqlException);
                serviceInProgress = null;
            }
        }

        return serviceInProgress;
    }
}
