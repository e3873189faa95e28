/*
 * Generic DAO for StopType rows, used by StopDao to upsert the stop type of a redelivery stop.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.StopType;

@Singleton
public class StopTypeDao extends GenericDao<StopType> {

    @Inject
    public StopTypeDao() {
        super(StopType.class);
    }
}
