/*
 * Generic DAO for the mobile configuration entity, with no extra queries, shared as a Guice
 * singleton.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.MobileConfig;

@Singleton
public class MobileConfigDao extends GenericDao<MobileConfig> {

    @Inject
    public MobileConfigDao() {
        super(MobileConfig.class);
    }
}
