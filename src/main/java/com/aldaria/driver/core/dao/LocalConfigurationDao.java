/*
 * Injectable singleton data-access object for LocalConfiguration rows, with all behaviour
 * inherited from GenericDao for that entity class.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocalConfiguration;

@Singleton
public class LocalConfigurationDao extends GenericDao<LocalConfiguration> {
    @Inject
    public LocalConfigurationDao() {
        super(LocalConfiguration.class);
    }
}
