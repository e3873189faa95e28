/*
 * Stores the day entries of a time window type. Each entry is linked to its owning type, then all
 * of them are saved in one batch.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.TimeWindowTypeDaysDao;
import com.aldaria.driver.core.domain.TimeWindowType;
import com.aldaria.driver.core.domain.TimeWindowTypeDays;
import com.solberen.webclient.exception.MonetException;

import java.util.Collection;

public class TimeWindowTypeDaysService extends GenericService<TimeWindowTypeDays> {

    @Inject
    TimeWindowTypeDaysDao timeWindowTypeDaysDao;

    @Override
    protected GenericDao<TimeWindowTypeDays> getDao() {
        return timeWindowTypeDaysDao;
    }

    public void validateAndUpdateTimeWindowTypeDays(TimeWindowType timeWindowType) throws MonetException {
        // A null type or a null day collection saves nothing. Otherwise every entry gets its
        // back-reference before the single createOrUpdate call.
        if (timeWindowType != null) {
            Collection<TimeWindowTypeDays> timeWindowTypeDayses = timeWindowType.getTimeWindowTypeDays();
            if (timeWindowTypeDayses != null) {
                for (TimeWindowTypeDays timeWindowTypeDays : timeWindowTypeDayses) {
                    timeWindowTypeDays.setTimeWindowType(timeWindowType);
                }
                timeWindowTypeDaysDao.createOrUpdate(timeWindowTypeDayses);
            }
        }
    }
}
