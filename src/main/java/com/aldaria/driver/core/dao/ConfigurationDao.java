/*
 * Gives the generic DAO its Configuration entity class as a single injected instance, adding no
 * queries.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Configuration;

@Singleton
public class ConfigurationDao extends GenericDao<Configuration> {
    @Inject
    public ConfigurationDao() {
        super(Configuration.class);
    }
}
