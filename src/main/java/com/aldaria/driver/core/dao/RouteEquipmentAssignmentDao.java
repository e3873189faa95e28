/*
 * Guice singleton exposing the generic base DAO operations for RouteEquipmentAssignment records.
 * It adds no queries or overrides of its own.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.RouteEquipmentAssignment;

@Singleton
public class RouteEquipmentAssignmentDao extends GenericDao<RouteEquipmentAssignment> {

    @Inject
    public RouteEquipmentAssignmentDao() {
        super(RouteEquipmentAssignment.class);
    }

}
