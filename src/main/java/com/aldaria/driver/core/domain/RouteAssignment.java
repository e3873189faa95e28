/*
 * Write-only request body built through setters; equipmentId and routeId are boxed, so an unset
 * value stays null rather than 0.
 */
package com.aldaria.driver.core.domain;

/**
 * Identifies the routes to list for this device: the driver's login, the equipment in use and,
 * when one was chosen, the route. Unset values are left out of the request.
 */
public class RouteAssignment {

    private String driver;

    private Integer equipmentId;

    private Integer routeId;

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setEquipmentId(Integer equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }
}
