/*
 * Stores and removes coordinates together with their linked positions. Position rows go through
 * LocalPositionDao, and coordinate rows use the inherited generic operations. On write the
 * position is stored before the coordinate, on delete the position is removed before the
 * coordinate, and reads return the oldest entries first.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocalCoordinate;
import com.aldaria.driver.core.domain.LocalPosition;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class LocalCoordinateDao extends GenericDao<LocalCoordinate> {

    /**
     * Upper bound on the rows getCoordinates returns. With more than 200 stored, only the 200
     * oldest by date come back.
     */
    private static final long MAX_ROWS = 200;

    @Inject
    LocalPositionDao localPositionDao;

    @Inject
    public LocalCoordinateDao() {
        super(LocalCoordinate.class);
    }

    public void persistLocalCoordinate(LocalCoordinate localCoordinate) throws MonetException {
        // The position is created first. If that throws MonetException, the coordinate itself is
        // never created.
        createLocalPosition(localCoordinate);
        create(localCoordinate);
    }

    private void createLocalPosition(LocalCoordinate localCoordinate) throws MonetException {
        LocalPosition localPosition = localCoordinate.getPosition();
        localPositionDao.create(localPosition);
    }

    /**
     * Sorted ascending by date, so the limit keeps the earliest rows and drops the newest.
     */
    public List<LocalCoordinate> getCoordinates() throws MonetException, SQLException {
        return queryBuilder()
                .orderBy("date", true)
                .limit(MAX_ROWS)
                .query();
    }

    public synchronized void deleteAll(List<LocalCoordinate> localCoordinates) throws MonetException {
        try {
            // Both deletes for every coordinate run inside one callInTransaction call. A
            // SQLException from it reaches the caller wrapped in MonetException.
            getTransaction().callInTransaction(() -> {
                for (LocalCoordinate localCoordinate : localCoordinates) {
                    localPositionDao.delete(localCoordinate.getPosition());
                    delete(localCoordinate);
                }
                return null;
            });
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
