/*
 * Holds named arrays of dotted field paths for the stop entity, where each dot steps into a
 * related object; for example location.timeWindowType.id reaches a stop's location, then its time
 * window type, then its id. The sets range from the bare id up to the full stop graph with
 * location, orders, line items and ETA listeners. Fields declared in an interface are implicitly
 * public, static and final, so the listed modifiers change nothing and any class can read the
 * arrays by name.
 */
package com.aldaria.driver.core.constant;

/**
 * Only constants are declared here. final fixes each array reference, not its elements, so writing
 * into an array changes it for every user.
 */
public interface StopFilters {

    /**
     * The smallest set: one path, so only the identifier is named.
     */
    static final String[] STOP_ID = new String[]{"id"};

    /**
     * Timing fields of a stop with its cancel and undeliverable code ids, the location key, and
     * the driver name and organization description reached through the route. The stopType path
     * here has no trailing member, unlike the stopType.id form in FULL_STOP.
     */
    static final String[] ETA_STOPS = new String[]{"id", "actualArrival", "actualDeparture", "actualService",
            "plannedArrival", "cancelCode.id", "undeliverableCode.id", "projectedArrival", "stopType", "location.key",
            "route.driverAssignments.driver.name", "route.organization.description"
    };

    /**
     * Carries the same timing and code fields as ETA_STOPS, but read from each related
     * stopEtaListeners entry instead of the stop itself. It adds route.organization.key and leaves
     * out location.key, and only the top-level id is taken from the stop. FULL_STOP ends with
     * every path of this array, so a field added here is not in FULL_STOP unless it is added there
     * too.
     */
    static final String[] ETA_STOPS_BY_STOP = new String[]{"id", "stopEtaListeners.id",
            "stopEtaListeners.actualArrival", "stopEtaListeners.actualDeparture", "stopEtaListeners.actualService",
            "stopEtaListeners.plannedArrival", "stopEtaListeners.cancelCode.id",
            "stopEtaListeners.undeliverableCode.id", "stopEtaListeners.projectedArrival", "stopEtaListeners.stopType",
            "stopEtaListeners.route.driverAssignments.driver.name", "stopEtaListeners.route.organization.key",
            "stopEtaListeners.route.organization.description"};

    /**
     * Stop scalars, sequence numbers and planned, projected and actual times, plus code ids and
     * descriptions and the redelivery stop with its type. No location, order, udf or coordinate
     * paths are listed. Unlike FULL_STOP, it names redeliveryStop.stopType members.
     */
    static final String[] STOPS_SYNCHRONIZATION = new String[]{"id", "key", "plannedSequenceNum", "actualSequenceNum",
            "actualArrival", "actualDeparture", "projectedArrival", "projectedDeparture", "actualService",
            "plannedArrival", "plannedDeparture", "undeliverableCode.id", "undeliverableCode.description",
            "cancelCode.id", "cancelCode.description", "redeliveryStop.id", "redeliveryStop.key",
            "redeliveryStop.stopType.id", "redeliveryStop.stopType.description", "redeliveryStop.stopType.type"};

    /**
     * The widest set: every stop size counter, coordinates, udfs and stop type, then the location
     * with address, phones, weekly time window type days, override windows, account type and
     * consignees. Orders and their line items follow with reason codes and sku, and the ETA
     * listener paths come last.
     */
    static final String[] FULL_STOP = new String[]{"id", "key", "plannedSequenceNum", "actualSequenceNum",
            "actualArrival", "actualDeparture", "projectedArrival", "projectedDeparture", "latitude", "longitude",
            "actualService", "plannedArrival", "plannedDeparture", "bulkArriveGroup", "plannedSize1", "plannedSize2",
            "plannedSize3", "actualSize1", "actualSize2", "actualSize3", "plannedPickupSize1", "plannedPickupSize2",
            "plannedPickupSize3", "actualPickupSize1", "actualPickupSize2", "actualPickupSize3", "damagedSize1",
            "damagedSize2", "damagedSize3", "instructions", "baseLineSize1", "baseLineSize2", "baseLineSize3",
            "undeliverableCode.id", "undeliverableCode.description", "cancelCode.id", "cancelCode.description",
            "redeliveryStop.id", "redeliveryStop.key",

            "udfs.id", "udfs.key", "udfs.value",

            "stopType.id", "stopType.description", "stopType.type",

            "location.id", "location.key", "location.description", "location.latitude", "location.longitude",
            "location.deliveryInstructions",

            "location.addressLine1", "location.addressLine2", "location.city", "location.district",
            "location.phone1", "location.phone2", "location.phone1Type", "location.phone2Type",

            "location.timeWindowType.id", "location.timeWindowType.key", "location.timeWindowType.description",
            "location.timeWindowType.enabled",
            "location.timeWindowType.timeWindowTypeDays.id", "location.timeWindowType.timeWindowTypeDays.openTime",
            "location.timeWindowType.timeWindowTypeDays.closeTime", "location.timeWindowType.timeWindowTypeDays.tw1Open",
            "location.timeWindowType.timeWindowTypeDays.tw1Close", "location.timeWindowType.timeWindowTypeDays.tw2Open",
            "location.timeWindowType.timeWindowTypeDays.tw2Close",
            "location.timeWindowType.timeWindowTypeDays.monday", "location.timeWindowType.timeWindowTypeDays.tuesday",
            "location.timeWindowType.timeWindowTypeDays.wednesday", "location.timeWindowType.timeWindowTypeDays.thursday",
            "location.timeWindowType.timeWindowTypeDays.friday", "location.timeWindowType.timeWindowTypeDays.saturday",
            "location.timeWindowType.timeWindowTypeDays.sunday",

            "location.locationOverrideTimeWindows.id", "location.locationOverrideTimeWindows.openTime",
            "location.locationOverrideTimeWindows.closeTime", "location.locationOverrideTimeWindows.tw1Open",
            "location.locationOverrideTimeWindows.tw1Close", "location.locationOverrideTimeWindows.tw2Open",
            "location.locationOverrideTimeWindows.tw2Close", "location.locationOverrideTimeWindows.monday",
            "location.locationOverrideTimeWindows.tuesday", "location.locationOverrideTimeWindows.wednesday",
            "location.locationOverrideTimeWindows.thursday", "location.locationOverrideTimeWindows.friday",
            "location.locationOverrideTimeWindows.saturday", "location.locationOverrideTimeWindows.sunday",

            "location.accountType.id", "location.accountType.key", "location.locationType.id",
            "location.udfs.id", "location.udfs.key", "location.udfs.value",

            "location.consignees.id", "location.consignees.name",

            "orders.id", "orders.number", "orders.plannedSize1", "orders.plannedSize2",
            "orders.plannedSize3", "orders.actualSize1", "orders.actualSize2", "orders.actualSize3",
            "orders.plannedPickupSize1", "orders.plannedPickupSize2", "orders.plannedPickupSize3",
            "orders.actualPickupSize1", "orders.actualPickupSize2", "orders.actualPickupSize3",
            "orders.damagedSize1", "orders.damagedSize2", "orders.damagedSize3",

            "orders.lineItems.id", "orders.lineItems.lineItemID", "orders.lineItems.plannedSize1", "orders.lineItems.plannedSize2",
            "orders.lineItems.plannedSize3", "orders.lineItems.actualSize1", "orders.lineItems.actualSize2",
            "orders.lineItems.actualSize3", "orders.lineItems.actualPickupSize1", "orders.lineItems.plannedPickupSize2",
            "orders.lineItems.plannedPickupSize3", "orders.lineItems.plannedPickupSize1",
            "orders.lineItems.actualPickupSize2", "orders.lineItems.actualPickupSize3", "orders.lineItems.damagedSize1",
            "orders.lineItems.damagedSize2", "orders.lineItems.damagedSize3", "orders.lineItems.boxKey",
            "orders.lineItems.deliveryReasonCode.id", "orders.lineItems.overReasonCode.id", "orders.lineItems.shortReasonCode.id",
            "orders.lineItems.damagedReasonCode.id", "orders.lineItems.pickupReasonCode.id",
            "orders.lineItems.sku.id", "orders.lineItems.sku.description", "orders.lineItems.sku.key", "orders.lineItems.sku.brand",

            "stopEtaListeners.id", "stopEtaListeners.actualArrival",
            "stopEtaListeners.actualDeparture", "stopEtaListeners.actualService",
            "stopEtaListeners.plannedArrival", "stopEtaListeners.cancelCode.id",
            "stopEtaListeners.undeliverableCode.id", "stopEtaListeners.projectedArrival", "stopEtaListeners.stopType",
            "stopEtaListeners.route.driverAssignments.driver.name", "stopEtaListeners.route.organization.key",
            "stopEtaListeners.route.organization.description"};
}
