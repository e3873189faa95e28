/*
 * Persists LocationConsignee entities through locationConsigneeDao, which also backs the inherited
 * GenericService operations. The batch method passes the whole collection to createOrUpdate and
 * lets a MonetException reach the caller.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocationConsigneeDao;
import com.aldaria.driver.core.domain.LocationConsignee;
import com.solberen.webclient.exception.MonetException;

import java.util.Collection;

public class LocationConsigneeService extends GenericService<LocationConsignee> {

    @Inject
    LocationConsigneeDao locationConsigneeDao;

    @Override
    protected GenericDao<LocationConsignee> getDao() {
        return locationConsigneeDao;
    }

    public void createOrUpdateLocationConsignee(Collection<LocationConsignee> locationConsignees) throws MonetException {
        locationConsigneeDao.createOrUpdate(locationConsignees);
    }
}
