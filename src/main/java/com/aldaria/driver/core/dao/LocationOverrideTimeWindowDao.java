/*
 * Generic DAO for the location override time window entity. It adds no queries of its own, and
 * Guice keeps one shared instance.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocationOverrideTimeWindow;

@Singleton
public class LocationOverrideTimeWindowDao extends GenericDao<LocationOverrideTimeWindow> {

    @Inject
    public LocationOverrideTimeWindowDao() {
        super(LocationOverrideTimeWindow.class);
    }
}
