/*
 * Keeps one GlobalConfiguration, fetched from the server through the network layer, stored through
 * the DAO and cached in memory. Saving clears every stored row first, so at most the saved
 * configuration remains. Reads return the cached copy and fall back to the DAO's first row. Most
 * failures are logged and swallowed; only the server request rethrows.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.GlobalConfigurationDao;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.network.GlobalConfigurationNetwork;
import com.aldaria.driver.core.util.CollectionUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.util.Ln;

@Singleton
public class GlobalConfigurationService extends GenericService<GlobalConfiguration> {

    @Inject
    GlobalConfigurationDao globalConfigurationDao;

    @Inject
    GlobalConfigurationNetwork globalConfigurationNetwork;

    @Inject
    LauncherVersionService launcherVersionService;

    /**
     * In-memory copy, set on save or on the first successful read. It stays null while the DAO
     * returns no row, so each later call queries the DAO again.
     */
    private GlobalConfiguration configuration;

    public List<GlobalConfiguration> requestGlobalConfigurationFromServer() throws MonetException {
        return globalConfigurationNetwork.retrieveGlobalConfigurationFromServer();
    }

    public void saveGlobalConfiguration(GlobalConfiguration config) {
        try {
            // deleteAll catches its own errors, so the save continues even if clearing fails.
            deleteAll();
            launcherVersionService.addLauncherVersion(config.getLauncherVersion());
            // The cache is updated before the DAO write, so reads return this config even if
            // createOrUpdate then throws.
            this.configuration = config;
            globalConfigurationDao.createOrUpdate(config);
        } catch (MonetException e) {
            Ln.e(e, "Error save GlobalConfiguration");
        }
    }

    @Override
    public void deleteAll() {
        try {
            globalConfigurationDao.deleteAll();
        } catch (MonetException e) {
            Ln.e(e, "Error delete GlobalConfiguration");
        }
    }

    @Override
    protected GenericDao<GlobalConfiguration> getDao() {
        return globalConfigurationDao;
    }

    public void requestAndSaveGlobalConfigurationFromServer() throws MonetException {
        try {
            List<GlobalConfiguration> configs = requestGlobalConfigurationFromServer();
            if (!CollectionUtil.isEmpty(configs)) {
                // Only the first configuration in the server list is saved; an empty or null list
                // leaves the stored data untouched.
                saveGlobalConfiguration(configs.get(0));
            }
        } catch (MonetException e) {
            Ln.e(e, "Error on Request and Save Global Configuration from Server");
            throw e;
        }
    }

    public GlobalConfiguration getActualGlobalConfiguration() {
        try {
            if (configuration != null) {
                return configuration;
            } else {
                configuration = (globalConfigurationDao.queryForFirst());
                return configuration;
            }
        } catch (MonetException e) {
            Ln.e(e, "Error get GlobalConfiguration");
            return null;
        }
    }

    public boolean isFtpAvailable() {
        // The second call hits the cache filled by the first whenever the DAO returned a row.
        return (getActualGlobalConfiguration() != null && getActualGlobalConfiguration().getFtpHost() != null);
    }

    public Integer getCompanyId() throws MonetException {
        // Goes straight to the DAO, not the cached configuration.
        return globalConfigurationDao.getCompanyId();
    }

}
