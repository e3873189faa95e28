/*
 * Stores a single launcher version record and reads it back through launcherVersionDao.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LauncherVersionDao;
import com.aldaria.driver.core.domain.LauncherVersion;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class LauncherVersionService extends GenericService<LauncherVersion> {

    @Inject
    LauncherVersionDao launcherVersionDao;

    @Inject
    public LauncherVersionService() {
    }

    public LauncherVersion getCurrentLauncherVersion() {
        LauncherVersion launcherVersion = null;
        try {
            // The first row is the stored version. The result is null when none exists or the
            // query fails.
            launcherVersion = launcherVersionDao.queryForFirst();
        } catch (MonetException e) {
            logger.e("", e);
        }
        return launcherVersion;
    }

    public void addLauncherVersion(LauncherVersion launcherVersion) {
        try {
            // Clearing the table before create keeps at most one row, so getCurrentLauncherVersion
            // returns the latest addition. Both steps share one catch, so a failed create leaves
            // the table empty.
            launcherVersionDao.deleteAll();
            launcherVersionDao.create(launcherVersion);
        } catch (MonetException e) {
            logger.e("", e);
        }
    }

    @Override
    protected GenericDao<LauncherVersion> getDao() {
        return launcherVersionDao;
    }
}
