/*
 * Generic DAO bound to StopUDF rows, shared as a Guice singleton, with nothing added to
 * GenericDao.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.StopUDF;

@Singleton
public class StopUdfDao extends GenericDao<StopUDF> {
    @Inject
    public StopUdfDao() {
        super(StopUDF.class);
    }
}
