/*
 * Links one helper to one route under a server id. id is only read, helper and route are set by
 * callers, and route has no getter.
 */
package com.aldaria.driver.core.domain.dto;

import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.Route;

/**
 * Assignment of a helper to a route on the server. Routes carry theirs in memory only.
 */
public class RouteHelperAssignment {

    private Integer id;

    private Helper helper;

    private Route route;

    public Integer getId() {
        return id;
    }

    public Helper getHelper() {
        return helper;
    }

    public void setHelper(Helper helper) {
        this.helper = helper;
    }

    public void setRoute(Route route) {
        this.route = route;
    }
}
