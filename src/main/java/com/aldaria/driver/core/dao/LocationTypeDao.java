/*
 * Generic DAO for location types with no extra queries. As a Guice singleton, every injection
 * shares one instance.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocationType;

@Singleton
public class LocationTypeDao extends GenericDao<LocationType> {

    @Inject
    public LocationTypeDao() {
        super(LocationType.class);
    }
}
