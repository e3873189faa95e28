/*
 * Persists NetworkRegister records through NetworkRegisterDao, which also serves the inherited
 * GenericService operations through getDao.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.NetworkRegisterDao;
import com.aldaria.driver.core.domain.NetworkRegister;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

public class NetworkRegisterService extends GenericService<NetworkRegister> {

    @Inject NetworkRegisterDao networkRegisterDao;

    @Inject
    public NetworkRegisterService() {}

    /**
     * Logging is best effort: a MonetException from the DAO is written to the log and never
     * reaches the caller.
     */
    public void logRegister(NetworkRegister networkRegister) {
        try {
            networkRegisterDao.create(networkRegister);
        } catch (MonetException monetException) {
            Ln.e(monetException, "Error to log request");
        }
    }

    @Override
    protected GenericDao<NetworkRegister> getDao() {
        return networkRegisterDao;
    }
}
