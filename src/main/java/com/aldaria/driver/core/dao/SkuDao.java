/*
 * Loads the ids of all stored SKUs, returning an empty list if the query fails.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Sku;
import com.aldaria.driver.core.logger.Logger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

@Singleton
public class SkuDao extends GenericDao<Sku> {

    /**
     * Guice fills this by field injection after the constructor has run, so it must not be used
     * inside the constructor.
     */
    @Inject
    Logger logger;

    @Inject
    public SkuDao() {
        super(Sku.class);
    }

    public List<Sku> getSkuIds() {
        List<Sku> skuList;

        try {
            final QueryBuilder<Sku, Integer> builder = queryBuilder();
            // Only the id column is selected, so the returned Sku objects carry just their id.
            builder.selectColumns("id");
            skuList = builder.query();
        } catch(SQLException | MonetException ex) {
            logger.e("Error trying to get Sku Ids", ex);
            skuList = Collections.emptyList();
        }

        return skuList;
    }
}
