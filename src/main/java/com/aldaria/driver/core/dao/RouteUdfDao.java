/*
 * Guice singleton exposing the generic base DAO operations for RouteUDF records, with no added
 * queries.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.RouteUDF;

@Singleton
public class RouteUdfDao extends GenericDao<RouteUDF> {

    @Inject
    public RouteUdfDao() {
        super(RouteUDF.class);
    }

}
