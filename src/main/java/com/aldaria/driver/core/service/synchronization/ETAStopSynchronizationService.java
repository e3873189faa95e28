/*
 * Detects changes in ETA stop data by taking a snapshot of the locally stored ETA stops, fetching
 * fresh ones for every stored stop id, and comparing the two. sync gathers the inputs and
 * verifyChanges decides whether to push the retrieved list to SynchronizationServiceBinder. sync
 * is synchronized on the singleton, so overlapping polls run one after another.
 */
package com.aldaria.driver.core.service.synchronization;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.ETAStopDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.service.ETAStopService;
import com.aldaria.driver.core.service.GenericService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.ui_binding.SynchronizationServiceBinder;
import com.aldaria.driver.core.util.ETAStopUtil;
import com.aldaria.driver.core.util.StopUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class ETAStopSynchronizationService extends GenericService<ETAStop> {

    @Inject
    ETAStopDao etaStopDao;

    @Inject
    ETAStopUtil etaStopUtil;

    @Inject
    ETAStopService etaStopService;

    @Inject
    StopService stopService;

    @Inject
    StopUtil stopUtil;

    @Inject
    SynchronizationServiceBinder synchronizationServiceBinder;

    @Inject
    public ETAStopSynchronizationService() {
        super();
    }

    @Override
    protected GenericDao<ETAStop> getDao() {
        return etaStopDao;
    }

    /**
     * The persisted ETA stops are read before retrieveEtaStopsByStopIdsAndPersist runs, so the
     * comparison is against the state before this poll's fetch.
     */
    public synchronized void sync() throws MonetException {
        List<Stop> persistedStops = stopService.queryForAll();
        List<Integer> stopIds = stopUtil.getStopIds(persistedStops);
        List<ETAStop> persistedEtaStops = etaStopService.queryForAll();
        List<ETAStop> retrievedEtaStops = etaStopService.retrieveEtaStopsByStopIdsAndPersist(stopIds);
        // Only the deduplicated list is compared, but the full retrieved list is what gets sent to
        // listeners.
        List<ETAStop> uniqueEtaStops = etaStopUtil.getUniqueEtaStops(retrievedEtaStops);

        verifyChanges(uniqueEtaStops, retrievedEtaStops, persistedEtaStops);
    }

    /**
     * A notification fires when the counts differ, when a persisted id has no match, or when a
     * matching id is not equal. Several persisted stops can each trigger one, so listeners may be
     * notified more than once per call.
     */
    public void verifyChanges(List<ETAStop> uniqueEtaStops, List<ETAStop> retrievedEtaStops, List<ETAStop> persistedEtaStops) {
        // Example: 3 unique retrieved against 2 persisted is one notification, with no per-item
        // check.
        if(uniqueEtaStops.size() != persistedEtaStops.size()) {
            synchronizationServiceBinder.notifyEtaStopChanges(retrievedEtaStops);
        }
        else {
            for (ETAStop persistedStop : persistedEtaStops) {
                boolean matched = false;
                for (ETAStop retrievedEtaStop : uniqueEtaStops) {
                    if(persistedStop.getId().equals(retrievedEtaStop.getId())) {
                        matched = true;
                    }
                    if(persistedStop.getId().equals(retrievedEtaStop.getId()) && !persistedStop.equals(retrievedEtaStop)) {
                        synchronizationServiceBinder.notifyEtaStopChanges(retrievedEtaStops);
                    }
                }
                if(!matched) {
                    synchronizationServiceBinder.notifyEtaStopChanges(retrievedEtaStops);
                }
            }
        }
    }
}
