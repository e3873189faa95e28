/*
 * Reads the name held in the first Entity row, raising MonetException when the table is empty or
 * the query fails.
 */
package com.aldaria.driver.core.dao;

import com.aldaria.driver.core.domain.Entity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

public class EntityDao extends GenericDao<Entity> {

    public EntityDao() {
        super(Entity.class);
    }

    public String getEntityName() throws MonetException {
        QueryBuilder<Entity, Integer> queryBuilder = queryBuilder();
        try {
            // The builder gets no filter or ordering, so with several rows the name comes from
            // whichever row the database returns first.
            Entity entity = getDao().queryForFirst(queryBuilder.prepare());
            if (entity == null) {
                // An empty table is reported as a MonetException with an SQLException cause, the
                // same shape callers see for a failed query.
                throw new MonetException(new SQLException("No Entity row found"));
            }
            return entity.getName();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
