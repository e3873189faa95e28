/*
 * Gives the generic DAO its CoordinateHistory entity class as a single injected instance, with no
 * extra queries.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.CoordinateHistory;

@Singleton
public class CoordinateHistoryDao extends GenericDao<CoordinateHistory> {
    @Inject
    public CoordinateHistoryDao() {
        super(CoordinateHistory.class);
    }
}
