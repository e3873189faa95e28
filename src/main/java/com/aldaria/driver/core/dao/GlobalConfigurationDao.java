/*
 * Returns the authConfigId of the first GlobalConfiguration row as the company id.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

@Singleton
public class GlobalConfigurationDao extends GenericDao<GlobalConfiguration> {

    @Inject
    public GlobalConfigurationDao() {
        super(GlobalConfiguration.class);
    }

    public Integer getCompanyId() throws MonetException {
        try {
            // Only authConfigId is loaded, from whichever row the database returns first, since no
            // ordering is set.
            return getDao()
                    .queryBuilder()
                    .selectColumns("authConfigId")
                    .queryForFirst()
                    .getAuthConfigId();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
