package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Organization;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Singleton DAO for organizations.
 */
@Singleton
public class OrganizationDao extends GenericDao<Organization> {

    @Inject
    public OrganizationDao() {super(Organization.class);}

    /**
     * Saves all the organizations param.
     *
     * @param organizations Organizations to save.
     * @throws SQLException If there was any problem trying to save the organizations into the database.
     * @throws MonetException if there was any problem trying to save the organizations into the database.
     */
    public void save(final List<Organization> organizations) throws SQLException, MonetException {
        // All creates run in one transaction, so an exception from any of them aborts the whole
        // batch. create inserts and does not update existing rows.
        getTransaction().callInTransaction((Callable<Void>) () -> {
              for (final Organization organization : organizations) {
                  getDao().create(organization);
              }
              return null;
        });
    }
}
