package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.RouteUdfDao;
import com.aldaria.driver.core.domain.RouteUDF;
import com.solberen.webclient.exception.MonetException;

import java.util.Collection;

public class RouteUdfService extends GenericService<RouteUDF> {

    @Inject
    RouteUdfDao routeUdfDao;

    /**
     * All the extended classes need to override this method.
     * <p/>
     * For example: stopDao and StopService
     *
     * @return The GenericDao strongly typed.
     */
    @Override
    protected GenericDao<RouteUDF> getDao() {
        // GenericService runs its shared operations against this DAO.
        return routeUdfDao;
    }

    /**
     * Hands the whole collection to the DAO in one call. Each UDF is created or updated
     * individually.
     */
    public void createOrUpdateRouteUDFs(Collection<RouteUDF> pRouteUDFs) throws MonetException {
        routeUdfDao.createOrUpdate(pRouteUDFs);
    }
}
