/*
 * Downloads routes from the server and builds the identity used to ask for them. Most lookups post
 * a criteria to ROUTE_CRITERIA with a field filter appended to the URL, and the filter chosen
 * (preview, sync, load or id only) depends on the caller. The single-route lookups by id all go
 * through one synchronized helper that returns the first match or throws. The identity comes from
 * the first locally stored driver and equipment plus the route id in shared preferences, while
 * retrieveRouteFromNetwork() builds its criteria from the stored date, organization and key.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.builder.CriteriaBuilder;
import com.aldaria.driver.core.constant.RouteFilters;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.dao.DriverDao;
import com.aldaria.driver.core.dao.EquipmentDao;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.RouteAssignment;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Singleton
public class RouteNetwork extends GenericNetwork<Route> {

    private static final Class<? extends Route[]> ROUTE_ARRAY_CLASS = Route[].class;

    @Inject
    I18N i18N;

    @Inject
    DriverDao driverDao;

    @Inject
    EquipmentDao equipmentDao;

    @Inject
    public RouteNetwork() {
        super(Route.class);
    }

    /**
     * Posts the given identity and returns the routes as a fixed-size list backed by the response
     * array. A null or empty reply gives an empty list, and server errors are logged and rethrown.
     */
    public List<Route> retrieveRoutesFromNetwork(RouteAssignment routeIdentity) throws MonetException {
        try {
            logger.d("Download Routes from server.");
            Route[] response = post(AldariaServices.LIST_PREVIEW_ROUTE_ASSIGNMENT.getText(), routeIdentity, ROUTE_ARRAY_CLASS);

            if (response != null && response.length > 0) {
                return Arrays.asList(response);
            }
        } catch (MonetException me) {
            logger.e("Error when listing routes from server", me);
            throw me;
        }

        return Collections.emptyList();
    }

    public Route retrieveRoutePreviewFromNetwork(int routeId) throws MonetException {
        return retrieveRouteFromNetwork(routeId, RouteFilters.ROUTE_PREVIEW);
    }

    /**
     * Looks the route up by the date, organization and key saved in shared preferences rather than
     * by id, and accepts exactly one match: zero matches and several matches both throw the
     * RouteNotFound message.
     */
    public Route retrieveRouteFromNetwork() throws MonetException {
        String filter = filterUtil.create(RouteFilters.ROUTE_ACTUAL_COMPLETE);
        String serviceWithFilter = AldariaServices.ROUTE_CRITERIA.getText() + filter;
        Route[] retrievedRoutes = post(serviceWithFilter, getRouteAssignByRouteCriteria(), Route[].class);

        if (retrievedRoutes != null && retrievedRoutes.length == 1) {
            return retrievedRoutes[0];
        } else {
            throw new MonetException(i18N.get("Route.Load.RouteNotFound"));
        }
    }

    private MonetCriteria getRouteAssignByRouteCriteria() throws MonetException {
        // The organization id is stored as an int and turned into text, so all three criteria
        // values are strings. The attrs and values arrays pair by position: date with the route
        // date, organization.id with the organization id and key with the route key.
        String organizationId = String.valueOf(SharedPreferenceHelper.getInt(SharedPreferenceKey.ORGANIZATION_ID.getValue()));
        String routeDate = SharedPreferenceHelper.getString(SharedPreferenceKey.ROUTE_DATE.getValue());
        String routeKey = SharedPreferenceHelper.getString(SharedPreferenceKey.ROUTE_KEY.getValue());

        String[] attrs = { "date", "organization.id", "key" };
        String[] values = { routeDate, organizationId, routeKey };

        return new CriteriaBuilder()
                .eq(attrs, values)
                .and()
                .criteriaChain()
                .build();
    }

    /**
     * Returns the raw array, possibly empty or null, unlike
     * retrieveRouteFieldsByRouteIdFromNetwork, which asks for the same SYNC_ROUTE fields but
     * returns one route or throws.
     */
    public Route[] retrieveRoutesFieldsByRouteIdFromNetwork(int routeId) throws MonetException {
        String filter = filterUtil.create(RouteFilters.SYNC_ROUTE);
        String serviceWithFilter = AldariaServices.ROUTE_CRITERIA.getText() + filter;
        String criteria = criteriaUtil.eq("id", routeId);
        return post(serviceWithFilter, criteria, Route[].class);
    }

    public Route retrieveRouteFieldsByRouteIdFromNetwork(int routeId) throws MonetException {
        return retrieveRouteFromNetwork(routeId, RouteFilters.SYNC_ROUTE);
    }


    public Route retrieveRouteToLoadRoute(int routeId) throws MonetException {
        return retrieveRouteFromNetwork(routeId, RouteFilters.LOAD_ROUTE);
    }

    /**
     * Requests only the ROUTE_ID field set for the route with this id and returns the raw array.
     */
    public Route[] retrieveRouteIdByRouteId(int routeId) throws MonetException {
        String filter = filterUtil.create(RouteFilters.ROUTE_ID);
        String criteria = criteriaUtil.eq("id", routeId);
        return post(AldariaServices.ROUTE_CRITERIA.getText() + filter, criteria, Route[].class);
    }

    /**
     * Pairs id with routeId and lastModificationDate with the given date by position, then lets
     * criteriaUtil.eqAndGt build the criteria from both pairs.
     */
    public Route[] retrieveRouteFromNetworkToPolling(int routeId, Date lastModificationDate) throws MonetException {
        String filter = filterUtil.create(RouteFilters.SYNC_ROUTE);
        String serviceWithFilter = AldariaServices.ROUTE_CRITERIA.getText() + filter;

        String[] attrs = new String[] { "id", "lastModificationDate" };
        Object[] values = new Object[] { routeId, lastModificationDate };

        String criteria = criteriaUtil.eqAndGt(attrs, values);
        return post(serviceWithFilter, criteria, Route[].class);
    }

    /**
     * Synchronized on this singleton, so route downloads through this method run one at a time.
     * Only the first element is returned, and a null or empty response array throws
     * MonetException.
     */
    private synchronized Route retrieveRouteFromNetwork(int routeId, String[] fields) throws MonetException {
        Route[] routeArray;
        try {
            String filter = filterUtil.create(fields);
            String serviceWithFilter = AldariaServices.ROUTE_CRITERIA.getText() + filter;
            // The id is boxed so criteriaUtil.eq receives an Integer.
            routeArray = post(serviceWithFilter, criteriaUtil.eq("id", Integer.valueOf(routeId)), Route[].class);

        } catch (MonetException monetException) {
            logger.e("Error when downloading route", monetException);
            throw monetException;
        }

        if (routeArray == null || routeArray.length == 0) {
            throw new MonetException(i18N.get("Route.Load.RouteNotFound"));
        }

        return routeArray[0];
    }

    /**
     * Fills the {routeId} placeholder of the ENCODED_PATH service, so route 42 puts 42 in its
     * place, and returns the response body as a string.
     */
    public String retrieveRoutePathEncoded(int routeID) throws MonetException {
        final String request = AldariaServices.ENCODED_PATH.getText()
                .replace("{routeId}", String.valueOf(routeID));

        return get(request, String.class);
    }

    /**
     * Synchronized on the same singleton monitor as retrieveRouteFromNetwork, so creating a route
     * and downloading a route by id never overlap.
     */
    public synchronized Route createSmartTrackRoute(Route route) throws MonetException {
        Route routeCreated = post(AldariaServices.CREATE_SMART_TRACK_ROUTE.getText(), route, Route.class);
        return routeCreated;
    }

    /**
     * Each part is optional. The driver login and equipment id are set only when a first stored
     * row exists, and a stored route id of 0 is treated as no route and left unset.
     */
    public RouteAssignment getRouteIdentity() {
        RouteAssignment routeIdentity = new RouteAssignment();
        setDriverLogin(routeIdentity);
        setEquipmentId(routeIdentity);

        int routeId = SharedPreferenceHelper.getInt(SharedPreferenceKey.ROUTE_ID.getValue());
        
        if (routeId != 0) {
            routeIdentity.setRouteId(routeId);
        }

        return routeIdentity;
    }

    private void setDriverLogin(RouteAssignment routeIdentity) {
        Driver driver = null;

        try {
            // A failed query is only logged, and a missing driver or an empty login leaves the
            // identity without a driver.
            driver = driverDao.queryForFirst();
        } catch (MonetException me) {
            logger.e("Error to execute query for get driver", me);
        }

        if (driver != null && !StringUtil.isEmpty(driver.getLogin())) {
            routeIdentity.setDriver(driver.getLogin());
        }
    }
    
    private void setEquipmentId(RouteAssignment routeIdentity) {
        Equipment equipment = null;
        try {
            // As with the driver, a failed query or a null result leaves the equipment id unset.
            equipment = equipmentDao.queryForFirst();
        } catch (MonetException e) {
            logger.e("Error to execute query for get equipment", e);
        }
        if (equipment != null) {
            routeIdentity.setEquipmentId(equipment.getId());
        }
    }

}
