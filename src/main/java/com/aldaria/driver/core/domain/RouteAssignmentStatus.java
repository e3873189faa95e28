/*
 * Marks a route as unassigned, assigned to self, or assigned to another.
 */
package com.aldaria.driver.core.domain;

public enum RouteAssignmentStatus {

    UNASSIGNED,
    ASSIGNED_TO_SELF,
    ASSIGNED_TO_OTHER;
}
