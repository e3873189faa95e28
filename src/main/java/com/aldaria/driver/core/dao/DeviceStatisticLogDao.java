/*
 * Gives DeviceStatisticLog rows the shared create, query, update and delete operations of
 * GenericDao, keyed to that entity class.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.DeviceStatisticLog;

@Singleton
public class DeviceStatisticLogDao extends GenericDao<DeviceStatisticLog> {

    @Inject
    public DeviceStatisticLogDao() {
        super(DeviceStatisticLog.class);
    }
}
