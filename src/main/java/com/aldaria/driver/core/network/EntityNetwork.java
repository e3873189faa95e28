/*
 * Queries arbitrary entity types by name and returns the server's raw JSON text, not typed
 * objects. Both methods post to "<entityName>/restrictions?criteria=<projections>" through
 * GenericNetwork.postEntity. That call yields null when the status is not 200.
 */
package com.aldaria.driver.core.network;

import com.aldaria.driver.core.domain.Entity;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.List;

public class EntityNetwork extends GenericNetwork<Entity> {

    public EntityNetwork() {
        super(Entity.class);
    }

    /**
     * The restrictions string is sent as the body unchanged, so it must already be serialized
     * criteria. Projections are concatenated into the query string as given.
     */
    public String requestEntities(String entityName, String projections, String restrictions) throws MonetException  {
        return postEntity(entityName + "/restrictions?criteria=" + projections, restrictions);
    }

    public String requestEntitiesIds(String entityName, String projections, List<String> ids) throws MonetException {
        String restriction = createEntityMonetCriteria(ids);
        return postEntity(entityName + "/restrictions?criteria=" + projections, restriction);
    }

    /**
     * Serializes one criterion that matches when id is among the given strings.
     */
    private String createEntityMonetCriteria(List<String> ids) throws MonetException {
        MonetCriteria criteria = new MonetCriteria();
        criteria.setAttr("id");
        criteria.setIn(ids);
        return SerializerUtil.objectToString(criteria);
    }
}
