/*
 * Guice singleton exposing the generic base DAO operations for RouteDelay records, with no added
 * queries.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.RouteDelay;

@Singleton
public class RouteDelayDao extends GenericDao<RouteDelay> {

    @Inject
    public RouteDelayDao() {super(RouteDelay.class);}

}
