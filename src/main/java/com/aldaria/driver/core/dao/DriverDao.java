/*
 * Looks up the id of the stored driver and reuses GenericDao for every other operation on Driver
 * rows.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Driver;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

@Singleton
public class DriverDao extends GenericDao<Driver> {

    @Inject
    public DriverDao() {
        super(Driver.class);
    }

    public int getCurrentDriverId() throws MonetException {
        try {
            // Only the _id column is loaded, and no order is set, so with several drivers stored
            // the database decides which row comes first.
            Driver driver = getDao().queryBuilder().selectColumns("_id").queryForFirst();
            if (driver != null) {
                return driver.getId();
            }
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        // Reached only when the table has no row, so callers get an exception instead of a
        // placeholder id.
        throw new MonetException("There is no driver");
    }
}
