/*
 * Data access for coordinate records, built on the generic DAO.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocalCoordinateRecord;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class LocalCoordinateRecordDao extends GenericDao<LocalCoordinateRecord> {

    @Inject
    public LocalCoordinateRecordDao() {
        super(LocalCoordinateRecord.class);
    }

    /**
     * Returns every record sorted ascending by date, with no row limit, unlike
     * LocalCoordinateDao.getCoordinates.
     */
    public List<LocalCoordinateRecord> getCoordinates() throws MonetException, SQLException {
        return queryBuilder()
                .orderBy("date", true)
                .query();
    }
}
