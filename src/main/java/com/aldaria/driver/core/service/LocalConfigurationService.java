/*
 * Gives access to the single local configuration record, read as the first row through
 * localConfigurationDao. The same dao also backs the inherited GenericService operations.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocalConfigurationDao;
import com.aldaria.driver.core.domain.LocalConfiguration;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class LocalConfigurationService extends GenericService<LocalConfiguration> {

    @Inject
    LocalConfigurationDao localConfigurationDao;

    @Inject
    public LocalConfigurationService() {
    }

    /**
     * Every exception is logged and turned into null, so callers must handle a missing
     * configuration.
     */
    public LocalConfiguration queryLocalConfiguration() {
        try {
            return localConfigurationDao.queryForFirst();
        } catch (MonetException e) {
            logger.e("Error to get configuration", e);
        } catch (Exception e) {
            logger.e("Error querying local configurations", e);
        }
        return null;
    }

    @Override
    protected GenericDao<LocalConfiguration> getDao() {
        return localConfigurationDao;
    }
}
