/*
 * Gives GenericService the LocationType DAO, so the inherited generic operations work on location
 * types; it adds no methods of its own.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocationTypeDao;
import com.aldaria.driver.core.domain.LocationType;

public class LocationTypeService extends GenericService<LocationType> {

    @Inject
    LocationTypeDao locationTypeDao;

    @Override
    protected GenericDao<LocationType> getDao() {
        return locationTypeDao;
    }

}
