/*
 * Gives the generic DAO its CoordinateEventLog entity class as a single injected instance, with no
 * extra queries.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.CoordinateEventLog;

@Singleton
public class CoordinateEventLogDao extends GenericDao<CoordinateEventLog> {
    @Inject
    public CoordinateEventLogDao() {
        super(CoordinateEventLog.class);
    }
}
