/*
 * Binds GenericDao's shared database operations to ETAStop rows and adds no queries of its own.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.ETAStop;

@Singleton
public class ETAStopDao extends GenericDao<ETAStop> {

    @Inject
    public ETAStopDao() {
        super(ETAStop.class);
    }
}
