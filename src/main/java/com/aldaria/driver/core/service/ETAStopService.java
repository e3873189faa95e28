package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.ETAStopDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.StopDao;
import com.aldaria.driver.core.dao.StopListenerDao;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopListener;
import com.aldaria.driver.core.domain.dto.RouteDriverAssignment;
import com.aldaria.driver.core.network.ETAStopNetwork;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Singleton
public class ETAStopService extends GenericService<ETAStop> {


    @Inject
    ETAStopNetwork etaStopNetwork;

    @Inject
    ETAStopDao etaStopDao;

    @Inject
    StopListenerDao stopListenerDao;

    @Inject
    StopDao stopDao;

    @Inject
    public ETAStopService() {
    }

    @Override
    protected GenericDao<ETAStop> getDao() {
        return etaStopDao;
    }

    /**
     * Retrieves the Eta Stops of the given stops from the server and persists them.
     *
     * @return the persisted eta stops, or null when no stop ids are given
     */
    public synchronized List<ETAStop> retrieveEtaStopsByStopIdsAndPersist(List<Integer> retrievedStopIds)
            throws MonetException {
        // Null, not an empty list, is returned when no ids are given. Callers must check for it.
        List<ETAStop> retVal = null;
        if (CollectionUtil.isEmpty((retrievedStopIds))) {
            return null;
        } else {
            Stop[] retrievedStops = etaStopNetwork.retrieveEtaStopsByStopIds(retrievedStopIds);

            // The stops returned by the server are both the source of the ETA stops and the stops
            // that get linked to them.
            retVal = applyFieldsAndPersist(Arrays.asList(retrievedStops));
        }
        return retVal;
    }

    /**
     * Persists the Eta Stops of previously fetched stops.
     */
    public synchronized List<ETAStop> applyFieldsAndPersist(List<Stop> retrievedStops)
            throws MonetException {
        List<ETAStop> retrievedStopsEtas = new ArrayList<>();
        // Collects every ETA listener of every stop. Stops with no listeners add nothing.
        for (Stop s : retrievedStops) {
            Collection<ETAStop> listerners = s.getStopEtaListeners();
            if (!CollectionUtil.isEmpty(listerners)) {
                retrievedStopsEtas.addAll(listerners);
            }
        }
        return applyFieldsAndPersist(retrievedStops, retrievedStopsEtas);
    }

    /**
     * Persists previously fetched Eta Stops and their relation to the fetched stops.
     */
    public synchronized List<ETAStop> applyFieldsAndPersist(List<Stop> retrievedStops, List<ETAStop> retrievedStopsEtas)
            throws MonetException {

        List<ETAStop> stopsToUpdate;
        // If either list is empty, nothing is persisted and an empty list is returned.
        if (CollectionUtil.isEmpty(retrievedStops) ||
                CollectionUtil.isEmpty(retrievedStopsEtas)) {
            stopsToUpdate = Collections.emptyList();
        } else {

            stopsToUpdate = new ArrayList<>();

            //go thru returned stops with ETA info and create list of stop with name of driver
            applyDriverNameAndOrganizationDescription(retrievedStopsEtas, stopsToUpdate);


            // persist the relationship between stops and eta stops
            applyEtaStopAndStopRelation(retrievedStops, stopsToUpdate);

            //update the ETAStop data in the db
            etaStopDao.createOrUpdate(stopsToUpdate);

        }
        return stopsToUpdate;
    }


    /**
     * Retrieves the given Eta Stops from the server and persists them.
     *
     * @return the persisted eta stops, or null when no eta stop ids are given
     */
    public List<ETAStop> retrieveEtaStopsByEtaStopIdsAndPersist(List<Integer> etaStopIds) throws
            MonetException {
        // Unlike the stop-id variant, relations are matched against all locally stored stops
        // rather than the server response.
        ArrayList<ETAStop> toUpdateList = null;
        if (CollectionUtil.isEmpty((etaStopIds))) {
            return null;
        } else {
            //calls the network to request eta stops
            final ETAStop[] retrievedStops = etaStopNetwork.retrieveEtaStopsByEtaStopIds(etaStopIds);
            toUpdateList = new ArrayList<>();
            //go thru returned stops with ETA info and create list of stop with name of driver
            applyDriverNameAndOrganizationDescription(Arrays.asList(retrievedStops), toUpdateList);
            // Add the stop from the route to the found eta stop
            List<Stop> currentRouteStops = stopDao.getAllStops();
            // persist the relationship between stops and eta stops
            applyEtaStopAndStopRelation(currentRouteStops, toUpdateList);
            //update the ETAStop data in the db
            etaStopDao.createOrUpdate(toUpdateList);
        }
        return toUpdateList;
    }


    public void applyDriverNameAndOrganizationDescription(List<ETAStop> retrievedStops,
                                                          List<ETAStop> stopsToUpdate) {
        // Each ETA stop must have a non-null route. Every ETA stop is added to stopsToUpdate, even
        // when it has no driver assignment or organization.
        for (ETAStop eStop : retrievedStops) {
            final Collection<RouteDriverAssignment> routeDriverAssignments = eStop.getRoute().getDriverAssignments();
            if (!CollectionUtil.isEmpty(routeDriverAssignments)) {
                final List<RouteDriverAssignment> driverAssignments = new ArrayList<>(routeDriverAssignments);
                // Only the first assignment in the collection's iteration order gives the driver
                // name.
                eStop.setDriverName(driverAssignments
                    .get(0)
                    .getDriver()
                    .getName());
            }

            if(eStop.getRoute().getOrganization() != null) {
                // When the organization description is empty, its key is shown instead.
                if(StringUtil.isEmpty(eStop.getRoute().getOrganization().getDescription())) {
                    eStop.setOrganizationDescription(eStop.getRoute().getOrganization().getKey());
                } else {
                    eStop.setOrganizationDescription(eStop.getRoute().getOrganization().getDescription());
                }
            }
              stopsToUpdate.add(eStop);
        }
    }

    /**
     * Persists the relationship between Stop and ETA.
     *
     * @param currentRouteStops stops whose eta listeners are matched against the eta stops
     * @param stopsToUpdate     eta stops that come from server, and are applied with driver name.
     * @throws MonetException
     */
    public void applyEtaStopAndStopRelation(List<Stop> currentRouteStops,
                                            List<ETAStop> stopsToUpdate) throws MonetException {
        List<StopListener> listOfStopListenersToCreateOrUpdate = new ArrayList<>();
        // Compares every ETA stop against every listener of every route stop. The cost grows with
        // ETA stops × stops × listeners.
        for (ETAStop eta : stopsToUpdate) {
            // For each Eta Stop, see which Stop(s) it corresponds to
            for (int i = 0; i < currentRouteStops.size(); i++) {
                // Current stop from the route
                Stop routeStop = currentRouteStops.get(i);
                if (!CollectionUtil.isEmpty(routeStop.getStopEtaListeners())) {
                    // eta stops listening to the current route stop
                    List<ETAStop> etaStopsFromRouteStops = new ArrayList<>(routeStop.getStopEtaListeners
                            ());
                    // Compare all ETASTop associated with the current Stop
                    for (ETAStop stopEtaFromRouteStop : etaStopsFromRouteStops) {
                        // Matching is by id only, so an ETA stop from the server pairs with the
                        // stop's listener that has the same id.
                        if (stopEtaFromRouteStop.getId().equals(eta.getId())) {
                            // If they are equals, then create a new StopListener
                            StopListener stopListener = new StopListener();
                            stopListener.setStop(routeStop);
                            stopListener.setEtaStop(eta);
                            listOfStopListenersToCreateOrUpdate.add(stopListener);
                        }
                    }
                }
            }
        }

        // All stored listeners are loaded once and searched in memory for each candidate.
        List<StopListener> persistedStopListener = stopListenerDao.queryForAll();

        for (StopListener obj : listOfStopListenersToCreateOrUpdate) {
            // Stop and ETA stop ids are unboxed to int here, so both must be non-null.
            int targetStopId = obj
                    .getStop()
                    .getId();
            int targetEtaStopid = obj
                    .getEtaStop()
                    .getId();
            boolean existed = false;
            for (StopListener stopListener : persistedStopListener) {
                // Stored listeners missing either side cannot match and are skipped.
                if (stopListener.getStop() == null ||
                        stopListener.getEtaStop() == null) {
                    continue;
                }
                Integer currentStopId = stopListener
                        .getStop()
                        .getId();
                Integer currentEtaStopId = stopListener
                        .getEtaStop()
                        .getId();
                if (currentStopId.equals(targetStopId) &&
                        currentEtaStopId.equals(targetEtaStopid)) {
                    existed = true;
                    break;
                }
            }
            // Only pairs of stop id and ETA stop id not already stored are written. Existing rows
            // are left as they are.
            if (!existed) {
                stopListenerDao.createOrUpdate(obj);
            }
        }
    }
}
