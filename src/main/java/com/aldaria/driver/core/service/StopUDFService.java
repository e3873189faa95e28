/*
 * Supplies the stop UDF DAO to the generic service and passes batches of stop UDFs to its
 * createIfNotExists.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.StopUdfDao;
import com.aldaria.driver.core.domain.StopUDF;
import com.solberen.webclient.exception.MonetException;

import java.util.Collection;

public class StopUDFService extends GenericService<StopUDF> {

    @Inject StopUdfDao stopUdfDao;

    @Override
    protected GenericDao<StopUDF> getDao() {
        return stopUdfDao;
    }

    public void createIfNotExists(Collection<StopUDF> stopUDFs) throws MonetException {
        stopUdfDao.createIfNotExists(stopUDFs);
    }
}
