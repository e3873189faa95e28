/*
 * Supplies the stop type DAO to the generic service and fetches stop types over the network. The
 * two retrieve methods return network results directly and store nothing themselves.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.StopTypeDao;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.network.StopTypeNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class StopTypeService extends GenericService<StopType> {

    @Inject StopTypeDao stopTypeDao;
    @Inject StopTypeNetwork stopTypeNetwork;

    @Inject
    public StopTypeService() {
    }

    public List<StopType> retrieveStopTypes() throws MonetException {
        return stopTypeNetwork.retrieveStopTypes();
    }

    public List<StopType> retrieveStopTypesOfTypeStop() throws MonetException {
        return stopTypeNetwork.retrieveStopTypesOfTypeStop();
    }

    @Override
    protected GenericDao<StopType> getDao() {
        return stopTypeDao;
    }
}
