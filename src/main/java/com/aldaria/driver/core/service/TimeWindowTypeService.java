/*
 * Saves a time window type through the inherited GenericService logic, ignoring null input.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.TimeWindowTypeDao;
import com.aldaria.driver.core.domain.TimeWindowType;
import com.solberen.webclient.exception.MonetException;

public class TimeWindowTypeService extends GenericService<TimeWindowType> {

    @Inject
    TimeWindowTypeDao timeWindowTypeDao;

    @Override
    protected GenericDao<TimeWindowType> getDao() {
        return timeWindowTypeDao;
    }

    /**
     * A null type is skipped instead of reaching the inherited createOrUpdate. Day entries are
     * saved separately by validateAndUpdateTimeWindowTypeDays, which this method does not call.
     */
    public void validateAndUpdateTimeWindowType(TimeWindowType timeWindowType) throws MonetException {
        if (timeWindowType != null) {
            createOrUpdate(timeWindowType);
        }
    }
}
