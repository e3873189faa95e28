/*
 * Loads a location by id and fills in its contacts from LocationConsigneeDao, so callers get the
 * location and its consignees in one call.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Location;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class LocationDao extends GenericDao<Location> {

    @Inject
    LocationConsigneeDao locationConsigneeDao;

    @Inject
    public LocationDao() {
        super(Location.class);
    }

    /**
     * Recupera una localidad por su identificador
     *
     * @param locationID
     * @return localidad
     */
    public Location retrieveLocationById(int locationID) throws MonetException {
        Location location = queryForId(locationID);
        // The consignee list comes from a separate query and carries only the columns
        // LocationConsigneeDao selects.
        location.setConsignees(locationConsigneeDao.retrieveLocationConsigneeByLocationId(locationID));
        return location;
    }
}
