/*
 * Gives GenericService the LocationUDF DAO, and adds a bulk save that passes a whole collection to
 * that DAO.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocationUdfDao;
import com.aldaria.driver.core.domain.LocationUDF;
import com.solberen.webclient.exception.MonetException;

import java.util.Collection;

public class LocationUdfService extends GenericService<LocationUDF> {

    @Inject
    LocationUdfDao locationUdfDao;

    @Override
    protected GenericDao<LocationUDF> getDao() {
        return locationUdfDao;
    }


    /**
     * The whole collection goes to the DAO in one call, and a MonetException reaches the caller
     * instead of being logged.
     */
    public void createOrUpdateLocationUDFs(Collection<LocationUDF> locationUDFs) throws MonetException {
        locationUdfDao.createOrUpdate(locationUDFs);
    }
}
