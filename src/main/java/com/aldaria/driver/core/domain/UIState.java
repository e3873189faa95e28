/*
 * UI states, each tied to a string key set in the constructor and returned by getValue(), so code
 * that compares states by key must use these exact strings.
 */
package com.aldaria.driver.core.domain;

public enum UIState {

    ON_DUTY("onDuty"), OFF_DUTY("offDuty"), NO_STOPS_SELECTED("noStopsSelected"),
    /**
     * The key of REDELIVERY, redelivery, is also the key of UIActionKey.REDELIVERY.
     */
    PRE_ARRIVE("preArrive"), ARRIVED("arrived"), DEPARTED("departed"), REDELIVERY("redelivery"),
    PENDING_START_SERVICE("pendingStartService"),
    STOP_LIST_PRE_DEPART_ORIGIN("stopListPreDepartOrigin"),
    STOP_DETAIL_PRE_DEPART_ORIGIN("stopDetailPreDepartOrigin"),
    PRE_START_ROUTE("preStartRoute"), ROUTE_STARTED("routeStarted"), PENDING_STOPS("pendingStops"),
    ROUTE_DEPARTED_ORIGIN("routeDepartedOrigin"),
    ROUTE_ARRIVE_DESTINATION("routeArriveDestination"), ROUTE_COMPLETE("routeComplemete"),
    /**
     * The bulk-selection states use keys built on bulkArrive, so MULTIPLE_STOPS_SELECTED maps to
     * bulkArrive and BULK_ARRIVE_CAN_ARRIVE_ALL to bulkArriveCanArrived.
     */
    MULTIPLE_STOPS_SELECTED("bulkArrive"), BULK_ARRIVE_CAN_ARRIVE_ALL("bulkArriveCanArrived"),
    BULK_ARRIVE_CAN_DEPART_ALL("bulkArriveCanDepart"),
    BULK_ARRIVE_CAN_ARRIVE_DEPART_ALL("bulkArriveCanArriveDepart"),
    BULK_ARRIVE_CANNOT_ARRIVE_ALL_CANNOT_DEPART_ALL("bulkArriveCannotArriveAllCannotDepartAll"),
    PENDING_LOAD_ORDERS("pendingLoadOrders"), PENDING_UNLOAD_ORDERS("pendingUnloadOrders");

    private String value;

    private UIState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
