/*
 * Adds stops to a route and downloads stops from the server. Every lookup posts a criteria to
 * STOP_CRITERIA with a field filter appended to the URL. The StopFilters set chosen, FULL_STOP,
 * STOPS_SYNCHRONIZATION or STOP_ID, decides how much of each stop comes back.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.StopFilters;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopPlacement;
import com.solberen.webclient.exception.MonetException;

import java.util.Date;
import java.util.List;

@Singleton
public class StopNetwork extends GenericNetwork<Stop> {

    @Inject
    public StopNetwork() {
        super(Stop.class);
    }

    public Stop addStopRequest(Route route, StopPlacement stopPlacement) throws MonetException {
        String addStopUrl = AldariaServices.ADD_STOP.getText();
        // Fills the {routeId} placeholder with the route's id, which must be non-null, and appends
        // the same consumer marker RequestNetwork uses. For example, route 7 yields the ADD_STOP
        // path for 7 followed by ?consumer=DRIVER.
        String requestUrl = addStopUrl.replace("{routeId}", route.getId().toString());
        String requestUrlWithConsumer = requestUrl + "?consumer=DRIVER";

        return post(requestUrlWithConsumer, stopPlacement, Stop.class);
    }

    public Stop[] retrieveFullStopsByIds(List<Integer> stopIds) throws MonetException {
        final String filter = filterUtil.create(StopFilters.FULL_STOP);
        final String criteria = criteriaUtil.in("id", stopIds);
        return post(AldariaServices.STOP_CRITERIA.getText() + filter, criteria, Stop[].class);
    }

    /**
     * Uses the same id-list criteria as retrieveFullStopsByIds but requests only the
     * STOPS_SYNCHRONIZATION fields.
     */
    public Stop[] retrieveNeededFieldsToPushByStopsIds(List<Integer> stopIds) throws MonetException {
        final String filter = filterUtil.create(StopFilters.STOPS_SYNCHRONIZATION);
        final String criteria = criteriaUtil.in("id", stopIds);
        return post(AldariaServices.STOP_CRITERIA.getText() + filter, criteria, Stop[].class);
    }
    
    public Stop[] retrieveStopIdByStopIdAndRouteId(int stopId, int routeId) throws MonetException {
        final String filter = filterUtil.create(StopFilters.STOP_ID);

        final String[] attrs = { "id", "route.id" };
        final Object[] values = { stopId, routeId };
        // Pairs id with stopId and route.id with routeId by position and combines them with
        // criteriaUtil.eqWithCriteriaChanAnd; only the STOP_ID field set is requested.
        final String criteria = criteriaUtil.eqWithCriteriaChanAnd(attrs, values);
        return post(AldariaServices.STOP_CRITERIA.getText() + filter, criteria, Stop[].class);
    }

    public Stop[] retrieveStopsFiltered(int routeId, Date lastModificationDate) throws MonetException {
        final String filter = filterUtil.create(StopFilters.STOPS_SYNCHRONIZATION);

        // Filters on the parent route's id and last modification date, not on the stop's own
        // fields, pairing attributes and values by position.
        final String[] attrs = { "route.id", "route.lastModificationDate" };
        final Object[] values = { routeId, lastModificationDate };
        final String criteria = criteriaUtil.eqAndGt(attrs, values);
        return post(AldariaServices.STOP_CRITERIA.getText() + filter, criteria, Stop[].class);
    }
}
