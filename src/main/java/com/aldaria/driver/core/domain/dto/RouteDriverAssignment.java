/*
 * Links one driver to one route under a server id. id is only read, driver and route are set by
 * callers, and route has no getter.
 */
package com.aldaria.driver.core.domain.dto;

import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Route;

/**
 * Assignment of a driver to a route on the server. Routes carry theirs in memory only.
 */
public class RouteDriverAssignment {

    private Integer id;

    private Driver driver;

    private Route route;

    public Integer getId() {
        return id;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public void setRoute(Route route) {
        this.route = route;
    }
}
