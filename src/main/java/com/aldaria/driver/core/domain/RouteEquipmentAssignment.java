/*
 * Links one Route to one Equipment through two foreign id columns. The row's own id must be
 * supplied before saving, and the column constants serve queries that look up assignments by route
 * or by equipment.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Assignment of an equipment to a route. The server sends a route's assignments with the route;
 * principal marks the equipment the route is driven with.
 */
@DatabaseTable
public class RouteEquipmentAssignment {

    public static final String COLUMN_ROUTE_ID = "ROUTEID";
    public static final String COLUMN_EQUIPMENT_ID = "EQUIPMENTID";

    /**
     * The server's id; it is never generated here.
     */
    @DatabaseField(id = true)
    private Integer id;

    /**
     * The route whose equipmentAssignments collection holds this row. Only the ids of route and
     * equipment are loaded.
     */
    @DatabaseField(columnName = COLUMN_ROUTE_ID, foreign = true, foreignAutoRefresh = false)
    private Route route;

    @DatabaseField(columnName = COLUMN_EQUIPMENT_ID, foreign = true, foreignAutoRefresh = false)
    private Equipment equipment;

    /**
     * Boxed, so an assignment whose flag was never sent is null, which differs from false when
     * tested with equals.
     */
    @DatabaseField
    private Boolean principal;

    public Integer getId() {
        return id;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    /**
     * Sets the back-reference that ties this row to the route's collection; without it the route
     * column is saved as null.
     */
    public void setRoute(Route route) {
        this.route = route;
    }

    public void setPrincipal(Boolean principal) {
        this.principal = principal;
    }
}
