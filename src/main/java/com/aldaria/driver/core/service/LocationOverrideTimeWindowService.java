/*
 * Saves the override time windows carried by a Location through locationOverrideTimeWindowDao,
 * which also backs the inherited GenericService operations.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocationOverrideTimeWindowDao;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.LocationOverrideTimeWindow;
import com.solberen.webclient.exception.MonetException;

import java.util.Collection;

public class LocationOverrideTimeWindowService extends GenericService<LocationOverrideTimeWindow> {

    @Inject
    LocationOverrideTimeWindowDao locationOverrideTimeWindowDao;

    @Override
    protected GenericDao<LocationOverrideTimeWindow> getDao() {
        return locationOverrideTimeWindowDao;
    }

    /**
     * A null collection saves nothing. Each window is pointed back at this location before the
     * batch createOrUpdate, so saved rows are linked to it. An empty collection is still passed to
     * the dao, and a MonetException propagates.
     */
    public void validateAndUpdateLocationOverrideTimeWindow(Location location) throws MonetException {
        Collection<LocationOverrideTimeWindow> locationOverrideTimeWindows = location.getLocationOverrideTimeWindows();
        if (locationOverrideTimeWindows != null) {
            for (LocationOverrideTimeWindow locationOverrideTimeWindow : locationOverrideTimeWindows) {
                locationOverrideTimeWindow.setLocation(location);
            }
            locationOverrideTimeWindowDao.createOrUpdate(locationOverrideTimeWindows);
        }
    }
}
