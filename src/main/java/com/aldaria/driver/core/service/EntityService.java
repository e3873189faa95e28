/*
 * Thin service over Entity. Local storage goes through entityDao, which getDao gives to
 * GenericService. Server requests pass straight to entityNetwork, and their responses come back as
 * raw Strings that are not parsed here.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.EntityDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.Entity;
import com.aldaria.driver.core.network.EntityNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

public class EntityService extends GenericService<Entity>{

    @Inject
    EntityDao entityDao;

    @Inject
    EntityNetwork entityNetwork;

    @Override
    protected GenericDao<Entity> getDao() {
        return entityDao;
    }

    public String requestEntities(String entityName, String idPropertyName, String requiredFields)
            throws MonetException {
        return entityNetwork.requestEntities(entityName, idPropertyName, requiredFields);
    }

    /**
     * Requests only the entities whose ids are listed in missingIds, keyed by the given id
     * property.
     */
    public String requestEntitiesIds(String entityName, String idPropertyName, List<String> missingIds)
            throws MonetException {
        return entityNetwork.requestEntitiesIds(entityName, idPropertyName, missingIds);
    }

    /**
     * Read from the DAO, not the server.
     */
    public String getEntityName() throws MonetException {
        return entityDao.getEntityName();
    }
}
