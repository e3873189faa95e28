/*
 * Generic DAO for location user-defined fields. It adds no extra queries and is shared as a Guice
 * singleton.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocationUDF;

@Singleton
public class LocationUdfDao extends GenericDao<LocationUDF> {

    @Inject
    public LocationUdfDao() {
        super(LocationUDF.class);
    }
}
