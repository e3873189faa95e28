/*
 * Manages helpers and their route assignments. Helpers are read through the driver criteria
 * endpoint with the HELPER_FIELDS filter. Assignments are read through the route/helper assignment
 * endpoint, created through ASSIGN_HELPER and removed by id. Each read joins a service path with a
 * filter string (epl) and posts a criteria JSON body (hpl). As a @Singleton with a plain
 * constructor, one instance is shared.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.RouteFilters;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.dto.RouteHelperAssignment;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class HelperNetwork extends GenericNetwork<Helper> {
    public HelperNetwork() {
        super(Helper.class);
    }

    /**
     * Posts the assignment to ASSIGN_HELPER and returns the assignment object decoded from the
     * server's reply.
     */
    public RouteHelperAssignment assignToRoute(RouteHelperAssignment assignment) throws MonetException {
        return post(AldariaServices.ASSIGN_HELPER.getText(), assignment, RouteHelperAssignment.class);
    }

    /**
     * Returns an array even for one id, because the driver criteria endpoint answers with a list.
     * The array can be empty when no driver has that id.
     */
    public Helper[] retrieveHelper(int helperId) throws MonetException {
        String filters = filterUtil.create(RouteFilters.HELPER_FIELDS);
        String epl = AldariaServices.DRIVER_CRITERIA.getText() + filters;
        String hpl = criteriaUtil.eq("id", helperId);
        return post(epl, hpl, Helper[].class);
    }

    /**
     * Same endpoint and fields as retrieveHelper, but matches every id in the list with one
     * in-criteria.
     */
    public Helper[] retrieveHelpers(List<Integer> helperIds) throws MonetException {
        String filters = filterUtil.create(RouteFilters.HELPER_FIELDS);
        String epl = AldariaServices.DRIVER_CRITERIA.getText() + filters;
        String hpl = criteriaUtil.in("id", helperIds);
        return post(epl, hpl, Helper[].class);
    }

    /**
     * Returns every helper assignment of the route. The single field and value pair goes through
     * the same AND-chain builder that the two-field overload uses.
     */
    public RouteHelperAssignment[] retrieveHelperAssignment(int routeId) throws MonetException {
        String filter = filterUtil.create(RouteFilters.ROUTE_HELPER_ASSIGNMENT_FIELDS);
        String hpl = criteriaUtil.eqWithCriteriaChanAnd(new String[]{"route.id"}, new Object[]{routeId});
        String epl = AldariaServices.ROUTE_HELPER_ASSIGNMENT.getText() + filter;
        return post(epl, hpl, RouteHelperAssignment[].class);
    }

    /**
     * Narrows the lookup to one route and one helper. route.id pairs with routeId and helper.id
     * with helperId, by position.
     */
    public RouteHelperAssignment[] retrieveHelperAssignment(int routeId, int helperId) throws MonetException {
        String filter = filterUtil.create(RouteFilters.ROUTE_HELPER_ASSIGNMENT_FIELDS);
        String hpl = criteriaUtil.eqWithCriteriaChanAnd(new String[]{"route.id", "helper.id"}, new Object[]{routeId, helperId});
        String epl = AldariaServices.ROUTE_HELPER_ASSIGNMENT.getText() + filter;
        return post(epl, hpl, RouteHelperAssignment[].class);
    }

    /**
     * The path is "RouteHelper/" plus the assignment id, so an id of 42 deletes "RouteHelper/42".
     * With a null id the path ends in "null".
     */
    public void deleteAssignment(RouteHelperAssignment mRouteDriverAssignment) throws MonetException {
        String epl = "RouteHelper/" + mRouteDriverAssignment.getId();
        delete(epl);
    }
}
