/*
 * Holds the string keys used to put and read values in Android bundles and intents, so senders and
 * receivers share one spelling. Callers use getValue to get the key.
 */
package com.aldaria.android.constant;

public enum BundleHelper{
    PARENT_VIEW("parent_view"),
    ROUTE_ID("routeID"),
    /**
     * Constant names and key strings do not always match; code that reads the key must use the
     * same constant, not a string built from the name.
     */
    EQUIPMENT_POSITION("equipmentID"),
    /**
     * These two keys are upper case, unlike most keys here; keys are compared case-sensitively.
     */
    QR_CODE_SCAN_RESULT("SCAN_RESULT"),
    QR_CODE_SCAN_MODE("SCAN_MODE"),
    UNDELIVERABLE("Undeliverable"),
    REDELIVERY("Redelivery"),
    CANCEL_CODE("CancelCode"),
    CANCEL_CODE_ID("CancelCodeId"),
    UNDELIVERABLE_CODE_ID("UndeliverableCodeId"),
    KEY("key"),
    ARRIVE_STOP("ArriveStop"),
    DETAILS_STOP("Details"),
    IMAGE("Image"),
    REASON_CODE_SHORT("reasonCodeShort"),
    ID("id"),
    HOS_STATUS_BY_DRIVER("hosStatusByDriver"),
    ON_BACK_PRESSED("onBackPressed"),
    LOAD_ROUTE("loadRoute"),
    CONSIGNEE_ID("consigneeID"),
    SIGNATURE("signature"),
    ORDER("order"),
    ORDER_ID("orderID"),
    LINE_ITEM("lineItem"),
    STOP("stop"),
    STOP_TYPE_ID("stopTypeId"),
    ROUTE("route"),
    PATH("path"),
    CONSIGNEE_NAME("consigneeName"),
    COMMENT("comment"),
    STOP_KEY("stopKey"),
    TEXT_MESSAGE("message"),
    NOTIFICATION_MESSAGE("notificationMessage"),
    CHAT_NOTIFICATION_MESSAGE("chatNotificationMessage"),
    REGISTRATION_ID("regId"),
    SHOW_ALL_STOPS("showAllStops"),
    ARRIVAL_DIALOG("arrivalDialog"),
    STOP_CHANGE("stopChange"),
    DEPARTURE_DIALOG("departureDialog"),
    CANCEL_STOP_DIALOG("cancelStopDialog"),
    PUSH_KEY("pushKey"),
    BOX_KEY("boxKey"),
    BOX_ID("boxId"),
    LINE_ITEM_ID("lineItemId"),
    DELIVERY_ID("deliveryId"),
    FROM_CONTROLLER("fromController"),
    FROM_WELCOME_ROUTE("fromWelcomeRoute"),
    /**
     * The stored key is "fromEquipment", which differs from the constant name.
     */
    START_HOS_ON_START_ROUTE_ENABLED("fromEquipment"),
    PHOTO_POSITION("photoPosition"),
    PHOTO_COMMENT("photoComment"),
    DELAY_TYPE_ID("delayTypeId"),
    SURVEY_IDS("surveyIds"),
    SURVEY_APPLY_RULE_ID("surveyId"),
    SURVEY_HISTORIC_ID("surveyEntityId"),
    SURVEY_STOP_ID("SurveyStopId"),
    LOCATION_KEY("locationKey"),
    LOCATION_ID("locationID"),
    LOCATION_TYPE_ID("LocationTypeId"),
    SMART_GEOCODE("SmartGeocode"),
    HOS_GEOCODE("HOSGeocode"),
    /**
     * This key contains a space, so it must be used exactly as written.
     */
    ROUTE_DELETED("Route Deleted"),
    LOGIN("Login"),
    PASSWORD("Password"),
    EQUIPMENT_KEY("equipmentKey"),
    ARRIVE_DATE("ArriveDate"),
    PUSH_NOTIFICATION_MESSAGE("default"),
    ETA_STOPS("etaStops");


    /**
     * Set once per constant by the constructor and only read afterwards.
     */
    private String value;

    BundleHelper(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
