/*
 * Looks up and stores locations, combining a local database with a remote service. Search, key
 * lookup and nearby queries go straight to LocationNetwork and let MonetException reach the
 * caller. The local getters catch that exception, log it and return null instead. The injected
 * DAOs are shared by all callers of this Guice singleton, and getDao hands the location DAO to
 * GenericService.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocationDao;
import com.aldaria.driver.core.dao.LocationTypeDao;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.LocationDistance;
import com.aldaria.driver.core.domain.LocationNear;
import com.aldaria.driver.core.domain.LocationType;
import com.aldaria.driver.core.network.LocationNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.util.Ln;

@Singleton
public class LocationService extends GenericService<Location>{

    public static Location tempLocation;


    @Inject
    LocationDao locationDao;
    @Inject
    LocationTypeDao locationTypeDao;
    @Inject
    LocationNetwork locationNetwork;

    @Inject
    public LocationService(){}


    /**
     * Persists only locations that already carry an id; one with a null id is dropped without
     * error.
     */
    public void addLocation(Location location) throws MonetException {
        if (location.getId() != null) {
            locationDao.createOrUpdate(location);
        }
    }

    public List<Location> searchLocations(String search) throws MonetException {
        return locationNetwork.searchLocations(search);
    }

    public Location retrieveLocationByKey(String locationKey) throws MonetException {
        return locationNetwork.retrieveLocationByKey(locationKey);
    }

    public List<LocationDistance> getLocationsNear(LocationNear locationNear) throws MonetException {
        return locationNetwork.getLocationsNear(locationNear);
    }

    /**
     * Matches the AKEY column and returns a location only when exactly one row matches; no match,
     * several matches or a database error all give null.
     */
    public Location getLocationByKey(String locationKey) {
        try {
            List<Location> locations = locationDao.queryForEq("AKEY", locationKey);
            if (locations.size() == 1) {
                return locations.get(0);
            }
        } catch (MonetException e) {
            Ln.e("Error saving location");
        }
        return null;
    }

    public Location getLocationById(Integer id) {
        Location location = null;
        try {
            location = locationDao.retrieveLocationById(id);
        } catch (MonetException e) {
            Ln.e(e, "Error trying to get location by ID");
        }
        return location;
    }

    /**
     * Loads the location by id, then refreshes its LocationType through the type DAO so the linked
     * type's fields are read from the database.
     */
    public Location getLocationByIdWithType(Integer id) {
        Location location = null;
        try {
            location = locationDao.queryForId(id);
            // An unknown id returns null before the type refresh is attempted.
            if (location == null) {
                return null;
            }
            LocationType teste = location.getLocationType();
            locationTypeDao.refresh(teste);
        } catch (MonetException e) {
            Ln.e(e, "Error trying to get location by ID with type");
            // Cleared so a caller never gets a location whose type refresh failed.
            location = null;
        }
        return location;
    }

    @Override
    protected GenericDao<Location> getDao() {
        return locationDao;
    }
}
