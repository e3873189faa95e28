/*
 * Binds the generic DAO to TimeWindowType rows as an injectable singleton, adding no queries.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.TimeWindowType;

@Singleton
public class TimeWindowTypeDao extends GenericDao<TimeWindowType> {

    @Inject
    public TimeWindowTypeDao() {
        super(TimeWindowType.class);
    }

}
