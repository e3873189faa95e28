/*
 * Runs driver and helper lookups against the server. Each method builds a field filter, which is
 * appended to the service path, and a criteria body, then posts them and reads back Driver arrays.
 * The two assignment checks query the route/helper assignment service and turn "any row returned"
 * into a boolean. The search method hand-builds a nested MonetCriteria tree and serializes it.
 * Because of @Singleton, Guice shares one instance, and with it the injected helpers, across all
 * injection points.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.builder.CriteriaBuilder;
import com.aldaria.driver.core.constant.RouteFilters;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MatchMode;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.aldaria.driver.core.util.ArrayUtil;
import com.aldaria.driver.core.util.FilterBuilder;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Singleton
public class DriverNetwork extends GenericNetwork<Driver> {

    @Inject
    public DriverNetwork() {
        super(Driver.class);
    }

    /**
     * Matches drivers against the given example and limits the returned fields to the
     * RouteFilters.DRIVER_FIELDS filter. An empty response gives an immutable empty list. Errors
     * are logged and rethrown unchanged.
     */
    public List<Driver> retrieveDriverFromNetwork(Driver driverRequisition) throws MonetException {
        try {
            String localFilter = filterUtil.create(RouteFilters.DRIVER_FIELDS);
            Driver[] driversResponse = findByExample(driverRequisition, localFilter);
            if (!ArrayUtil.isEmpty(driversResponse)) {
                return Arrays.asList(driversResponse);
            }
        } catch (MonetException e) {
            logger.e("Driver wasn't found", e);
            throw e;
        }
        return Collections.emptyList();
    }

    /**
     * Returns true only when both ids are non-null and the assignment query for exactly this route
     * and this helper returns at least one row. Only the id field is requested, because only the
     * row count matters.
     */
    public boolean isDriverAlreadyAssignedAsHelperToCurrentRoute(Integer helperId, Integer routeId) throws MonetException {
        boolean helperornot = false;
        if (helperId != null && routeId != null) {
            //query the route/helper assignment to see if the driver is already assigned to the
            // route
            String localFilter = new FilterBuilder()
                    .addField("id")
                    .build();

            MonetCriteria driverAlreadyAssignedAsHelperToCurrentRouteCriteria = new CriteriaBuilder()
                    .eq("route.id", routeId, null)
                    .eq("helper.id", helperId, null)
                    .and()
                    .build();

            Driver[] drivers = post(AldariaServices.ROUTE_HELPER_ASSIGNMENT.getText() + localFilter,
                    driverAlreadyAssignedAsHelperToCurrentRouteCriteria, Driver[].class);
            // The length is logged as 0 for a null response, so the logging cannot throw before
            // the emptiness check.
            logger.i("DRIVER_ASSIGNMENT_ROUTE", "LENGTH: " + (drivers == null ? 0 : drivers.length));
            if (!ArrayUtil.isEmpty(drivers)) {
                helperornot = true;
            }
        }
        return helperornot;
    }

    /**
     * Returns true only when both ids are non-null and the helper appears on some other route that
     * has a start but no completion. A null id or an empty response gives false, so the initial
     * true never survives to the return.
     */
    public boolean isDriverAlreadyAssignedAsHelperToAnyRouteInProgress(Integer helperId, Integer routeId) throws MonetException {
        boolean helperornot = true;
        if (helperId != null && routeId != null) {
            //query the route/helper assignment to see if the driver is already assigned to the
            // route
            String localFilter = new FilterBuilder()
                    .addField("id")
                    .build();

            //already assigned as a helper to another route
            MonetCriteria driverAssignmentAsHelperToAnotherRouteCriteria = new CriteriaBuilder()
                    .neq("route.id", routeId, null)
                    .isNull("route.actualStart", false)
                    .isNull("route.actualComplete", true)
                    .eq("helper.id", helperId, null)
                    .and()
                    .build();

            Driver[] drivers = post(AldariaServices.ROUTE_HELPER_ASSIGNMENT.getText() + localFilter,
                    driverAssignmentAsHelperToAnotherRouteCriteria, Driver[].class);
            logger.i("DRIVER_ASSIGNMENT_ANY_ROUTE", "LENGTH: " + (drivers == null ? 0 : drivers.length));
            if (ArrayUtil.isEmpty(drivers)) {
                helperornot = false;
            }
        } else {
            helperornot = false;
        }
        return helperornot;
    }

    /**
     * Searches helper drivers of one organization by key, name or login, leaving out the given
     * ids. The criteria JSON comes from formatFilterDriversCriteria and is posted to
     * DRIVER_CRITERIA with the DRIVER_SEARCH_FIELDS filter.
     */
    public Driver[] filterDriversByKeyOrName(String key, int organizationId, List<Integer> ids) throws MonetException {
        String query = filterUtil.create(RouteFilters.DRIVER_SEARCH_FIELDS);
        String criteria = formatFilterDriversCriteria(key, organizationId, ids);
        return post(AldariaServices.DRIVER_CRITERIA.getText() + query, criteria, Driver[].class);
    }

    /**
     * Builds the criteria tree as root, then a chain holding one node, then an AND list. For
     * example, key "jo", organization 7 and ids [3, 9] give AND(OR(key, name or login contains
     * "jo"), organization.id = 7, driverType = HELPER, id ≠ 3, id ≠ 9). The ids list must be
     * non-null. An empty list adds no exclusions.
     */
    public String formatFilterDriversCriteria(String key, int organizationId, List<Integer> ids) throws MonetException {
        String[] attrs = {"key", "name", "login"};
        List<MonetCriteria> or = new ArrayList<>();
        List<MonetCriteria> neq = new ArrayList<>();
        List<MonetCriteria> and = new ArrayList<>();

        MonetCriteria criteria = new MonetCriteria();
        MonetCriteria criteria2 = new MonetCriteria();
        MonetCriteria criteriaOr = new MonetCriteria();

        // Each of the three attributes gets its own ANYWHERE match on the same key, so a hit in
        // any one of them satisfies the OR group.
        for (int i = 0; i < attrs.length; i++) {
            MonetCriteria myCriteria = new MonetCriteria();
            myCriteria.setMatchMode(MatchMode.ANYWHERE);
            myCriteria.setAttr(attrs[i]);
            myCriteria.setEq(key);
            or.add(myCriteria);
        }

        for (int i = 0; i < ids.size(); i++) {
            MonetCriteria notInCriteria = new MonetCriteria();
            notInCriteria.setAttr("id");
            notInCriteria.setNeq(ids.get(i));
            neq.add(notInCriteria);
        }

        MonetCriteria organization = new MonetCriteria();
        organization.setAttr("organization.id");
        organization.setEq(organizationId);

        MonetCriteria driverType = new MonetCriteria();
        driverType.setAttr("driverType");
        driverType.setEq(Driver.DriverType.HELPER);

        // criteriaOr is added before its OR list is set. This works because the list holds the
        // same object, which is filled in before serialization.
        and.add(criteriaOr);
        and.add(organization);
        and.add(driverType);
        and.addAll(neq);

        criteriaOr.setOr(or);
        criteria2.setAnd(and);

        criteria.setCriteriaChain(Collections.singletonList(criteria2));

        // Only the root object is serialized. Its sole content is the chain set above, so its
        // other fields stay unset.
        return SerializerUtil.objectToString(criteria);
    }
}
