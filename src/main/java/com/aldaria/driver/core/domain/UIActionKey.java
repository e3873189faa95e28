/*
 * Identifiers for UI actions, each bound in its constructor to a fixed string key that getValue()
 * returns and that differs from name() for most constants. Several keys repeat strings used by
 * UIKey or UIState, such as helpers, addStop, messages, systemStatus and redelivery, so a bare key
 * string does not tell which enum it came from.
 */
package com.aldaria.driver.core.domain;

public enum UIActionKey {
    /**
     * getValue() returns the string key, which is not always derived from the constant name.
     * ALL_STOP maps to "allStops", SETTINGS to "androidSettings" and GREEN_MILE to "aldaria".
     */
    QR_CODE_READ("qrCodeRead"), SAVE("save"), CONFIRM("confirm"), LANGUAGE_CONFIGURATION(
            "languageConfiguration"), PRIVACY_POLICY("privacyPolicy"), START_ROUTE(
            "startRoute"), DEPART_ORIGIN("departOrigin"), ARRIVE_DESTINATION(
            "arriveDestination"), COMPLETE_ROUTE("completeRoute"), LOAD_ROUTE(
            "loadRoute"), START_SERVICE("startService"), NAVIGATE_DESTINATION(
            "navigateDestination"), HELPERS("helpers"), ARRIVE_STOP(
            "arriveStop"), DEPART_STOP("departStop"), CANCEL_STOP("cancelStop"),
    ORDER_LIST("orderList"), REDELIVERY("redelivery"), UNDELIVERABLE(
            "undeliverable"), ALL_STOP("allStops"), LIST_STOP("listStop"), CLONE_STOP(
            "cloneStop"), SIGNATURE("signature"), CAMERA("camera"), ADD_STOP(
            "addStop"), SERVER_CONFIGURATION("serverConfiguration"), HOURS_OF_SERVICE(
            "hoursOfService"), NAVIGATION("navigation"), SYSTEM_STATUS(
            "systemStatus"), GREEN_MILE("aldaria"), SETTINGS("androidSettings"), CLOSE_MAP(
            "closeMap"), SHOW_ROUTE_MAP("showRouteMap"), PREVIEW_STOP(
            "previewStop"), NEXT_STOP("nextStop"), NEW_CONTACT("newContact"), NEW_MESSAGE(
            "newMessage"), MESSAGES("messages"), BULK_ARRIVE("bulkArrive"), START_BULK_ARRIVE(
            "startBulkArrive"), CANCEL_BULK_ARRIVE("cancelBulkArrive"), ARRIVE_ALL_STOPS(
            "arriveAllStops"), DEPART_ALL_STOPS("departAllStops"), LOAD_ORDERS(
            "loadOrders"), UNLOAD_ORDERS("unloadOrders"), ORDER_DELIVERY_ALL(
            "orderDeliveryAll"), ORDER_UNDELIVERABLE_ALL(
            "orderUndeliverableAll"), ORDER_DELIVERY("orderDelivery"), ORDER_UNDELIVERABLE(
            "orderUndeliverable"), ORDER_SHORT("orderShort"), ORDER_OVER(
            "orderOver"), ORDER_DAMAGED("orderDamaged"),
    /**
     * From here the keys start with an uppercase letter, so SURVEY_SKIP gives SurveySkip and an
     * exact match on surveySkip fails.
     */
    SURVEY_SKIP("SurveySkip"), SURVEY_ANSWER("SurveyAnswer") , SURVEY_CANCEL("SurveyCancel"), SURVEY_BACK("SurveyBack"), SURVEY_NEXT("SurveyNext"),
    DELETE_QUEUE("DeleteQueue"), INSPECT_DATABASE("InspectDatabase"),
    NO_ITEM("noItem");

    /**
     * Set only by the constructor and never reassigned, so each constant's key stays fixed for the
     * run.
     */
    private String value;

    private UIActionKey(String value) {
        this.value = value;
    }

    /**
     * Returns the stored key, for example orderDeliveryAll for ORDER_DELIVERY_ALL, not the
     * constant name.
     */
    public String getValue() {
        return value;
    }

}
