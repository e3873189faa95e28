/*
 * Binds the generic DAO to TimeWindowTypeDays rows as an injectable singleton, adding no queries
 * of its own.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.TimeWindowTypeDays;

@Singleton
public class TimeWindowTypeDaysDao extends GenericDao<TimeWindowTypeDays> {

    @Inject
    public TimeWindowTypeDaysDao() {
        super(TimeWindowTypeDays.class);
    }

}
