/*
 * Generic DAO for network register rows, with no extra queries, shared as a Guice singleton.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.NetworkRegister;

@Singleton
public class NetworkRegisterDao extends GenericDao<NetworkRegister> {

    @Inject
    public NetworkRegisterDao() {
        super(NetworkRegister.class);
    }
}
