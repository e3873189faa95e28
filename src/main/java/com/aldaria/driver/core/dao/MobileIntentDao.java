/*
 * Generic DAO for mobile intent rows, with no extra queries, shared as a Guice singleton.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.MobileIntent;

@Singleton
public class MobileIntentDao extends GenericDao<MobileIntent> {

    @Inject
    public MobileIntentDao() {
        super(MobileIntent.class);
    }
}
