/*
 * Injectable singleton data-access object for LauncherVersion rows, with all behaviour inherited
 * from GenericDao for that entity class.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LauncherVersion;

@Singleton
public class LauncherVersionDao extends GenericDao<LauncherVersion> {
    @Inject
    public LauncherVersionDao() {
        super(LauncherVersion.class);
    }
}
