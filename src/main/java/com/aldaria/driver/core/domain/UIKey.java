/*
 * Keys for UI screens, each holding a string set once in the constructor and read through
 * getValue().
 */
package com.aldaria.driver.core.domain;

public enum UIKey {
    /**
     * Keys are not always the constant name in camel case: STOP_DETAIL maps to stopDetails,
     * PAID_UNPAID_STOP_DETAIL to paidUnpaidStop, MESSAGE_LAST_MESSAGES to lastMessage and HOS to
     * hoursOfService.
     */
    SERVER_CONFIGURATION("serverConfiguration"), CONFIGURE_ROUTE(
            "configureRoute"), DRIVER_AUTHENTICATE("driverAuthenticate"), EQUIPMENT(
            "equipment"), ROUTE_PREVIEW("routePreview"), ROUTE_SUMMARY(
            "routeSummary"), STOP_LIST("stopList"), STOP_LIST_PREVIEW(
            "stopListPreview"), HELPERS("helpers"), BULK_ARRIVE_STOP_LIST(
            "bulkArriveStopList"), STOP_DETAIL("stopDetails"), PREVIEW_STOP_DETAIL(
            "previewStopDetails"), PAID_UNPAID_STOP_DETAIL("paidUnpaidStop"), LAUNCHER(
            "launcher"), MAP_ROUTE("mapRoute"), MESSAGE_LAST_MESSAGES(
            "lastMessage"), MESSAGES("messages"), ORDER_LEVEL_DELIVERY_LIST(
            "orderLevelDeliveryList"), ORDER_LEVEL_DELIVERY(
            "orderLevelDelivery"), ADD_STOP("addStop"), HOS("hoursOfService"),
    /**
     * SYSTEM_STATUS is the last constant, and its key systemStatus is the same string as
     * UIActionKey.SYSTEM_STATUS.
     */
    SURVEY("survey"), SMART_TRACK_HOME("smartTrackHome"), SMART_TRACK_CUSTOMER_DETAIL("smartTrackCustomerDetail"), SYSTEM_STATUS(
            "systemStatus");

	private String value;

	private UIKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
