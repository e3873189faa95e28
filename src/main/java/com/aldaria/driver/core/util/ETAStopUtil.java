/*
 * Derives a display state for an ETA stop from which actual timestamps and codes are set. It maps
 * that state to a message key, and deduplicates ETA stops or their ids by id.
 */
package com.aldaria.driver.core.util;

import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.StopState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public final class ETAStopUtil {

    public StopState getState(ETAStop etaStop) {
        if(etaStop == null){
            throw new IllegalArgumentException("Invalid value \"null\" for \"ETA Stop\" in \"getState\".");
        }
        // Checks run in this order, so earlier matches win. A stop with arrival, departure and a
        // cancel code is DEPARTED, not CANCELLED. A stop with only an actual service time is
        // SERVICE, and one with nothing set is PROJECTED.
        return isUndeliverableStop(etaStop) ? StopState.UNDELIVERABLE :
                isOnlyArrivedStop(etaStop) ? StopState.ARRIVED :
                        isDeparted(etaStop) ? StopState.DEPARTED :
                                isCanceledStop(etaStop) ? StopState.CANCELLED :
                                        isService(etaStop) ? StopState.SERVICE : StopState.PROJECTED;
    }

    public String getStateMessage(StopState state) {
        if(state == null){
            throw new IllegalArgumentException("Invalid value \"null\" for \"Stop State\" in \"getStateMessage\".");
        }

        // Default key, used for PROJECTED and for any state without its own case below.
        String result = "status.projected";

        switch (state){
            case UNDELIVERABLE: result = "status.undeliverable";
                break;

            case ARRIVED: result = "status.arrived";
                break;

            case DEPARTED: result = "status.departed";
                break;

            case CANCELLED: result = "status.cancelled";
                break;

            case SERVICE: result = "status.service";
                break;
        }

        return result;
    }

    /**
     * Needs arrival, departure and an undeliverable code together, so a code alone does not make a
     * stop undeliverable.
     */
    public boolean isUndeliverableStop(ETAStop etaStop){
        return (etaStop.getActualArrival() != null &&
            etaStop.getActualDeparture() != null &&
            etaStop.getUndeliverableCode() != null);
    }

    /**
     * Arrived but not yet departed; a departure without an arrival is not treated as departed.
     */
    public boolean isOnlyArrivedStop(ETAStop etaStop){
        return (etaStop.getActualArrival() != null &&
            !isDeparted(etaStop));
    }

    public boolean isDeparted(ETAStop etaStop){
        return (etaStop.getActualDeparture() != null &&
            etaStop.getActualArrival() != null);
    }

    public boolean isCanceledStop(ETAStop etaStop){
        return etaStop.getCancelCode() != null;
    }

    public boolean isService(ETAStop etaStop) {
        return etaStop.getActualService() != null;
    }

    /**
     * Ids are map keys, so duplicates collapse. Result order follows HashMap iteration, not input
     * order.
     */
    public List<Integer> getUniqueEtaStopIds(List<ETAStop> etaStopList){
        Map<Integer, Integer> idsList = new HashMap<>();
        for(ETAStop stop : etaStopList){
            Integer id = stop.getId();
            idsList.put(id, id);
        }
        return MapUtil.toList(idsList);
    }

    /**
     * When ids repeat, the last stop in the list with that id is kept. Result order follows
     * HashMap iteration.
     */
    public List<ETAStop> getUniqueEtaStops(List<ETAStop> etaStopList) {
        Map<Integer, ETAStop> stops = new HashMap<>();
        for(ETAStop stop : etaStopList){
            Integer id = stop.getId();
            stops.put(id, stop);
        }
        return new ArrayList<>(stops.values());
    }
}
