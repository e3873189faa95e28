/*
 * Looks up the contacts attached to a location by filtering on its location id column, loading
 * only some columns. SQL failures are passed to the inherited logger and then rethrown as
 * MonetException, so callers see one exception type.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocationConsignee;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class LocationConsigneeDao extends GenericDao<LocationConsignee> {

    @Inject
    public LocationConsigneeDao() {
        super(LocationConsignee.class);
    }

    /**
     * Recupera el contacto de la localidad por medio de <b>locationID</b>
     *
     * @param locationID identificador de la localidad
     * @return lista de contactos de la localidad
     * @throws MonetException
     */
    public List<LocationConsignee> retrieveLocationConsigneeByLocationId(int locationID) throws MonetException {

        try {

            QueryBuilder<LocationConsignee, Integer> queryBuilder = queryBuilder();

            Where<LocationConsignee, Integer> where = queryBuilder.where();

            where.eq("LOCATIONID", locationID);

            queryBuilder.setWhere(where);

            // Only id, name and jobTitle are loaded, so the other fields of the returned
            // consignees keep their default values.
            queryBuilder.selectColumns("id", "name", "jobTitle");

            // When the location has no contacts, the result is an empty list rather than null.
            List<LocationConsignee> locationConsigneeList = queryBuilder.query();

            return locationConsigneeList;

        } catch (SQLException sqlException) {
            // The failure is logged before being wrapped, so it is recorded even if the caller
            // later swallows the MonetException.
            logger.crashlytics(sqlException);
            throw new MonetException(sqlException);
        }
    }
}
