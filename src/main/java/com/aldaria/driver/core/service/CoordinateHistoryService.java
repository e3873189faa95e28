/*
 * Stores device location fixes as CoordinateHistory rows and lets callers list or clear them. DAO
 * failures are logged and become no-ops or an empty list. The exception is
 * getCoordinateHistoryFromLocation, which lets MonetException through.
 */
package com.aldaria.driver.core.service;

import android.location.Location;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.CoordinateHistoryDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.CoordinateHistory;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import roboguice.util.Ln;

public class CoordinateHistoryService extends GenericService<CoordinateHistory> {
    
    @Inject
    CoordinateHistoryDao coordinateHistoryDao;

    @Inject
    public CoordinateHistoryService(){}

    /**
     * Conversion and insert share one try block, so a failed count or a failed insert drops this
     * coordinate after logging.
     */
    public void saveCoordinate(Location location) {
        try {
            CoordinateHistory coordinate = getCoordinateHistoryFromLocation(location);
            coordinateHistoryDao.create(coordinate);
        } catch (MonetException e) {
            Ln.e(e);
        }
    }
    
    public List<CoordinateHistory> getAllCoordinateHistory() {
        List<CoordinateHistory> list;
        try {
            list = coordinateHistoryDao.queryForAll();
        } catch (MonetException e) {
            Ln.e(e);
            // On failure, callers get an immutable empty list instead of an exception.
            list = Collections.emptyList();
        }

        return list;
    }

    /**
     * The id is the current row count: with 5 rows stored, the new coordinate gets id 5. The
     * Location time in epoch milliseconds becomes a Date. The countOf query can throw
     * MonetException.
     */
    public CoordinateHistory getCoordinateHistoryFromLocation(Location location) throws MonetException {
        CoordinateHistory coordinate = new CoordinateHistory();
        coordinate.setLatitude(location.getLatitude());
        coordinate.setLongitude(location.getLongitude());
        coordinate.setTime(new Date(location.getTime()));
        coordinate.setAccuracy(location.getAccuracy());
        coordinate.setSpeed(location.getSpeed());
        coordinate.setId((int) coordinateHistoryDao.countOf());
        
        return coordinate;
    }

    /**
     * Overridden so that storage errors while clearing are logged instead of propagated.
     */
    @Override
    public void deleteAll() {
        try {
            coordinateHistoryDao.deleteAll();
        } catch (MonetException e) {
            Ln.e(e);
        }
    }

    @Override
    protected GenericDao<CoordinateHistory> getDao() {
        return coordinateHistoryDao;
    }
}
