/*
 * Generic DAO for mobile device rows, with no extra queries, shared as a Guice singleton.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.MobileDevice;

@Singleton
public class MobileDeviceDao extends GenericDao<MobileDevice> {

    @Inject
    public MobileDeviceDao() {
        super(MobileDevice.class);
    }
}
