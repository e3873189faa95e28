/*
 * Loads stops by id in two shapes. Both methods post an "id in ids" criteria to the STOP_CRITERIA
 * path. They differ only in the field filter appended to the path and in the array type the reply
 * is decoded into. As a @Singleton, one instance is shared.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.StopFilters;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Stop;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class ETAStopNetwork extends GenericNetwork<ETAStop> {

    @Inject
    public ETAStopNetwork() {
        super(ETAStop.class);
    }

    /**
     * Uses the ETA_STOPS field set and decodes the reply as ETAStop objects.
     */
    public ETAStop[] retrieveEtaStopsByEtaStopIds(List<Integer> ids) throws MonetException {
        String criteria = criteriaUtil.in("id", ids);
        String query = filterUtil.create(StopFilters.ETA_STOPS);
        return post(AldariaServices.STOP_CRITERIA.getText() + query, criteria, ETAStop[].class);
    }

    /**
     * Queries the same stop endpoint with the ETA_STOPS_BY_STOP field set, but returns plain Stop
     * objects rather than ETAStop.
     */
    public Stop[] retrieveEtaStopsByStopIds(List<Integer> ids) throws MonetException {
        String criteria = criteriaUtil.in("id", ids);
        String query = filterUtil.create(StopFilters.ETA_STOPS_BY_STOP);
        return post(AldariaServices.STOP_CRITERIA.getText() + query, criteria, Stop[].class);
    }
}
