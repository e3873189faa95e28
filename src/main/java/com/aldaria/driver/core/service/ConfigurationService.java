/*
 * Keeps the single stored app configuration and exposes its flags. retrieveFromNetworkAndSave
 * fetches the configuration from the server, falling back to a default when none is returned. It
 * replaces every stored row with that configuration and then copies the stored one into Session.
 * Reads use two sources: getConfiguration queries the DAO's first row on every call, while
 * isRoutePreview, disableRoutePreview and getFinishHosOnCompleteRouteFromSession read Session's
 * copy. updateConfiguration writes to both so they stay in step. The boolean getters map a missing
 * configuration or a null flag to fixed defaults.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.ConfigurationDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.network.ConfigurationNetwork;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

@Singleton
public class ConfigurationService extends GenericService<Configuration> {

    @Inject
    ConfigurationDao configurationDao;
    @Inject
    ConfigurationNetwork configurationNetwork;

    @Inject
    public ConfigurationService() {
    }

    /**
     * deleteAll runs first so that queryForFirst in getConfiguration can only find this
     * configuration. If createOrUpdate then throws, the table is left empty and the exception
     * propagates.
     */
    public void createConfiguration(Configuration configuration) throws MonetException {
        configurationDao.deleteAll();
        configurationDao.createOrUpdate(configuration);
    }

    /**
     * Reads back from the DAO instead of reusing the caller's object, so Session holds exactly
     * what was persisted.
     */
    private void addConfigurationToSession() {
        Configuration persistedConfiguration = getConfiguration();
        Session.getSession().addConfiguration(persistedConfiguration);
    }

    public void retrieveFromNetworkAndSave() throws MonetException {
        Configuration config = configurationNetwork.retrieveFromNetwork();
        if (config == null) {
            config = Configuration.getDefaultConfiguration();
        }

        // Must come before addConfigurationToSession, which re-reads the configuration from
        // storage.
        createConfiguration(config);

        addConfigurationToSession();
    }

    /**
     * Returns null when no row exists or the query fails; the error is logged rather than thrown,
     * so callers must handle null.
     */
    public Configuration getConfiguration() {
        Configuration configuration = null;
        try {
            configuration = configurationDao.queryForFirst();
        } catch (MonetException e) {
            Ln.e(e, "Error on trying to get the configurations");
        }

        return configuration;
    }

    /**
     * A null argument is silently ignored. Session is refreshed only if the inherited update does
     * not throw.
     */
    public void updateConfiguration(Configuration configuration) throws MonetException {
        if (configuration != null) {
            update(configuration);
            Session.getSession().addConfiguration(configuration);
        }
    }

    public boolean isRoutePreview() {
        Configuration configuration = Session.getSession().getConfiguration();
        return (configuration != null) && configuration.isRoutePreview();
    }

    public void disableRoutePreview() {

        try {
            Configuration configuration = Session.getSession().getConfiguration();

            // Writes only when the flag is currently set, so repeated calls cause no further
            // storage updates.
            if (configuration.isRoutePreview()) {
                configuration.setRoutePreview(false);
                updateConfiguration(configuration);
            }
        } catch (MonetException e) {

            logger.e("Error to disable route preview", e);
        }
    }


    public Boolean getPushNotificationEnabled() {
        Configuration configuration = getConfiguration();
        // A missing configuration counts as enabled. A present one needs a non-null true flag, so
        // a null flag gives false.
        return (configuration == null) || (configuration.getPushNotificationEnabled() != null && configuration.getPushNotificationEnabled());
    }

    @Override
    protected GenericDao<Configuration> getDao() {
        return configurationDao;
    }

    public boolean getStartHosOnStartRoute() {
        Configuration configuration = getConfiguration();
        // Returns false when either the configuration or its flag is missing.
        return (configuration != null && configuration.getStartHosOnStartRoute() != null) ? configuration.getStartHosOnStartRoute() : false;
    }

    public boolean getFinishHosOnCompleteRoute() {
        Configuration configuration = getConfiguration();
        return validateFinishHosOnCompleteRoute(configuration);
    }

    /**
     * Applies the same null-to-false rule as getFinishHosOnCompleteRoute, but reads Session's copy
     * instead of querying the DAO.
     */
    public boolean getFinishHosOnCompleteRouteFromSession() {
        Configuration configuration = Session.getSession().getConfiguration();
        return validateFinishHosOnCompleteRoute(configuration);
    }

    private boolean validateFinishHosOnCompleteRoute(Configuration configuration) {
        return (configuration != null && configuration.getFinishHosOnCompleteRoute() != null) ? configuration.getFinishHosOnCompleteRoute() : false;
    }
}
