/*
 * Binds GenericDao's shared database operations to HoursOfServiceType rows, adding no queries of
 * its own.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.HoursOfServiceType;

@Singleton
public class HoursOfServiceTypeDao extends GenericDao<HoursOfServiceType> {

    @Inject
    public HoursOfServiceTypeDao() {
        super(HoursOfServiceType.class);
    }
}
