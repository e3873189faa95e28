package com.aldaria.driver.core.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopState;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.drawable.AldariaStopState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public final class StopUtil {

    @Inject
    AldariaStopState aldaRiaStopState;

    /**
     * This must be set before getStateImage, because isChecked dereferences it without a null
     * check.
     */
    private List<String> checkedRows;

    public void setCheckedRows(List<String> checkedRows) {
        this.checkedRows = checkedRows;
    }

    /**
     * Precedence is checked, then completed, then any stop type other than STOP or NONE (planned
     * icons). Everything else, including a null stop type, gets delivery icons.
     */
    public int getStateImage(Stop stop) {
        return isChecked(stop) ? aldaRiaStopState.getCheckedStop() :
                isCompleted(stop) ? aldaRiaStopState.getCompletedStop() :
                        stop.getStopType() != null &&
                                stop.getStopType().getType() != StopType.Type.STOP
                                && stop.getStopType().getType() != StopType.Type.NONE
                                ? getPlannedStopStateImage(stop) : getDeliveryStopStateImage(stop);
    }

    private int getDeliveryStopStateImage(Stop stop) {

        // Order matters. A redelivery stop wins over cancel, and cancel wins over undeliverable
        // and arrived.
        return isRedeliveryStop(stop) ? aldaRiaStopState.getBackLaterStop() :
                isCanceledStop(stop) ? aldaRiaStopState.getCancelCodeStop() :
                        isUndeliverableStop(stop) ? aldaRiaStopState.getUndeliverableStop() :
                                isOnlyArrivedStop(stop) ? aldaRiaStopState.getArrived() : aldaRiaStopState.getPendingStop();
    }

    private int getPlannedStopStateImage(Stop stop) {
        return isCanceledStop(stop) ? aldaRiaStopState.getCancelCodeStop() :
                isPaidBreak(stop) ? aldaRiaStopState.getPaidBreak() :
                        isPaidOvernight(stop) ? aldaRiaStopState.getPaidOvernight() :
                                isPaidWait(stop) ? aldaRiaStopState.getPaidWait() :
                                        isUnpaidBreak(stop) ? aldaRiaStopState.getUnpaidBreak() :
                                                isUnpaidOvernight(stop) ? aldaRiaStopState.getUnpaidOvernight() :
                                                        isUnpaidWait(stop) ? aldaRiaStopState.getUnpaidWait() :
                                                                isDepot(stop) ? aldaRiaStopState.getDepot() :
                                                                        aldaRiaStopState.getNone();

    }

    /**
     * These type checks dereference getStopType() and are reached only after getStateImage has
     * ruled out a null type.
     */
    private boolean isDepot(Stop stop) {
        return stop.getStopType().getType() == StopType.Type.DEPOT;
    }

    private boolean isUnpaidWait(Stop stop) {
        return stop.getStopType().getType() == StopType.Type.UNPAID_WAIT;
    }

    private boolean isUnpaidOvernight(Stop stop) {
        return stop.getStopType().getType() == StopType.Type.UNPAID_OVERNIGHT;
    }

    private boolean isUnpaidBreak(Stop stop) {
        return stop.getStopType().getType() == StopType.Type.UNPAID_BREAK;
    }

    private boolean isPaidWait(Stop stop) {
        return stop.getStopType().getType() == StopType.Type.PAID_WAIT;
    }

    private boolean isPaidOvernight(Stop stop) {
        return stop.getStopType().getType() == StopType.Type.PAID_OVERNIGHT;
    }

    private boolean isPaidBreak(Stop stop) {
        return stop.getStopType().getType() == StopType.Type.PAID_BREAK;
    }

    /**
     * A stop is redeliverable if no arrival or departure is saved, the stop is not undeliverable and has a
     * parent redeliverable stop
     * @param stop the stop to be evaluated
     * @return the redeliverable value.
     */
    public boolean isRedeliveryStop(Stop stop) {
        return stop.getActualArrival() == null &&
                stop.getActualDeparture() == null &&
                stop.getUndeliverableCode() == null &&
                stop.getParentRedeliveryStop() != null;
    }

    /**
     * A stop is redelivered when it is undeliverable and has a redelivery stop.
     * @param stop the stop to be evaluated
     * @return the redelivered value.
     */
    public boolean isRedelivered(Stop stop) {
        return stop.getUndeliverableCode() != null && stop.getRedeliveryStop() != null;
    }

    public boolean isService(Stop stop) {
        return stop.getActualService() != null;
    }

    /**
     * A stop is undeliverable if arrival, departure and undeliverable code are filled and there is not a redelivery
     * stop associated.
     * @param stop the stop to be evaluated.
     * @return the undeliverable status.
     */
    public boolean isUndeliverableStop(Stop stop) {
        return stop.getActualArrival() != null && stop.getActualDeparture() != null
                && stop.getUndeliverableCode() != null && stop.getRedeliveryStop() == null;
    }

    /**
     * A stop is returned when an undeliverable code is set but there is no redelivery stop associated.
     * @param stop the stop to be evaluated.
     * @return the returned status.
     */
    public boolean isReturned(Stop stop) {
        return stop.getUndeliverableCode() != null && stop.getRedeliveryStop() == null;
    }

    public boolean isCanceledStop(Stop stop) {
        return stop.getCancelCode() != null;
    }

    /**
     * A returned stop, with an undeliverable code and no redelivery stop, is not completed even if
     * it has arrival and departure.
     */
    public boolean isCompleted(Stop stop) {
        return stop.getActualArrival() != null && stop.getActualDeparture() != null
                && !isCanceledStop(stop) && !isReturned(stop);
    }

    /**
     * Arrive status is true when the arrival date is set but departure date is empty.
     * @param stop the stop to be evaluated
     * @return the arrive status.
     */
    public boolean isArrivedStop(Stop stop) {
        return stop.getActualArrival() != null && stop.getActualDeparture() == null;
    }

    /**
     * Only arrive status is true when the arrival date is set, but stop is not departed, not returned nor redelivered.
     * @param stop the stop to be evaluated
     * @return the arrive status.
     */
    public boolean isOnlyArrivedStop(Stop stop) {
        return stop.getActualArrival() != null && !isDeparted(stop) && !isReturned(stop) && !isRedelivered(stop);
    }

    public boolean isDeparted(Stop stop) {
        // Needs arrival as well as departure, so a departure without an arrival is not departed.
        return stop.getActualDeparture() != null && stop.getActualArrival() != null && !isReturned(stop);
    }

    public boolean isCloned(Stop stop) {
        // A negative id marks a cloned stop.
        return stop.getId() < 0;
    }

    private boolean isChecked(Stop stop) {
        return getCheckedRows().contains(stop.getKey());
    }

    private List<String> getCheckedRows() {
        return checkedRows;
    }

    /**
     * A null array gives null, unlike the List overload. Duplicate keys keep the last stop.
     */
    public Map<String, Stop> asMap(Stop[] stops) {

        Map<String, Stop> map;

        if (stops == null) {
            map = null;
        } else {
            map = new HashMap<>();
            for (Stop stop : stops) {
                map.put(stop.getKey(), stop);
            }
        }
        return map;
    }

    /**
     * A null list gives an immutable empty map. Duplicate keys keep the last stop.
     */
    public Map<String, Stop> asMap(List<Stop> stops) {

        Map<String, Stop> map;

        if (stops == null) {
            map = Collections.emptyMap();
        } else {
            map = new HashMap<>();
            for (Stop stop : stops) {
                map.put(stop.getKey(), stop);
            }
        }
        return map;
    }


    /**
     * Get the stop identifier list.
     * @param stops list stops
     * @return the stops id
     */
    public List<Integer> getStopIds(Collection<Stop> stops) {
        List<Integer> list;
        // When CollectionUtil reports the collection empty, an immutable list is returned.
        // Otherwise a new mutable list is returned in iteration order.
        if (!CollectionUtil.isEmpty(stops)) {
            list = new ArrayList<>();
            for (Stop stop : stops) {
                list.add(stop.getId());
            }
        } else {
            list = Collections.emptyList();
        }

        return list;
    }

    public StopState getState(Stop stop) {

        if (stop == null) {
            throw new IllegalArgumentException("Invalid value \"null\" for \"Stop\" in \"getState\".");
        }

        // Order decides overlapping states. A redelivered stop is never UNDELIVERABLE, ARRIVED is
        // tested before DEPARTED, and a cancelled stop with arrival and departure reports
        // DEPARTED, not CANCELLED.
        return isRedelivered(stop) ? StopState.REDELIVERED :
                isUndeliverableStop(stop) ? StopState.UNDELIVERABLE :
                        isOnlyArrivedStop(stop) ? StopState.ARRIVED :
                                isDeparted(stop) ? StopState.DEPARTED :
                                        isCanceledStop(stop) ? StopState.CANCELLED :
                                                isService(stop) ? StopState.SERVICE :
                                                        isRedeliveryStop(stop) ? StopState.REDELIVERY :
                                                                StopState.PROJECTED;
    }
}
