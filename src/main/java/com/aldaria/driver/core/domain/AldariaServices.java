/*
 * Lists the server endpoints the driver client calls, each as a relative text, and pairs each with
 * a resource key. One-argument entries leave the key null, and getI18NResource then builds one
 * from the text. Two-argument entries carry an explicit key that is returned unchanged. Texts may
 * hold brace placeholders such as {routeID}, end in an empty criteria query parameter, start with
 * or without a slash, or be plain JSON. getText returns them exactly as declared.
 */
package com.aldaria.driver.core.domain;

import java.util.Locale;

@SuppressWarnings("PMD")
public enum AldariaServices {

    /**
     * SPECIAL SERVICES
     */
    I18N_LOCALE("/I18NLocale"),
    /**
     * ****** ROUTES **************************************
     */
    ROUTE("Route"),
    CREATE_SMART_TRACK_ROUTE("Route/SmartTrack/Create"),
    /**
     * Texts are handed back verbatim, so whether a path starts with a slash, as here, or not, as
     * in CREATE_SMART_TRACK_ROUTE, carries through to callers unchanged.
     */
    ROUTE_CRITERIA("/Route/restrictions?criteria="),
    /**
     * ****** DRIVERS ************************************
     */
    DRIVER_CRITERIA("/Driver/restrictions?criteria="),
    /**
     * ****** STOPS *************************************
     */
    ARRIVESTOP("Arrive"),
    DEPARTSTOP("Depart"),
    CANCELSTOP("Cancel"),
    /**
     * Placeholders in braces are literal characters to this enum, and nothing here replaces them.
     * The derived key for this entry is status.route.{routeid}.stop.cancel, because
     * getI18NResource lowercases the placeholder along with the rest.
     */
    CANCEL_STOP_BULK("Route/{routeID}/Stop/Cancel"),
    RETURNDELIVERY("Return"),
    REDELIVERY("Redelivery"),
    /**
     * The second argument sets the key outright, so CLONE reports stop.clone instead of the
     * derived status.clone.
     */
    CLONE("Clone", "stop.clone"),
    /**
     * The query string is part of the text, so the derived key becomes
     * status.start?consumer=driver.
     */
    STARTROUTE("Start?consumer=DRIVER"),
    DEPARTORIGIN("DepartOrigin?consumer=DRIVER"),
    ARRIVEDESTINATION("ArriveDestination?consumer=DRIVER"),
    COMPLETEROUTE("Complete?consumer=DRIVER"),
    ENCODED_PATH("Route/{routeId}/EncodedPath"),
    LIST_PREVIEW_ROUTE_ASSIGNMENT("Route/ListByAssignment"),
    GET_UPDATED_RESOURCES_BY_MODULE("I18NResource/GetUpdatedResourcesByModule"),
    /**
     * ****** GEOLOCATION ********************************
     */
    GEOLOCATION("GeoLocation"),
    GEOLOCATION_START_SERVICE("GeoLocationStartService", "status.hos.geostart"),
    /**
     * ****** PUSH NOTIFICATIONS *************************
     */
    REGISTER_DEVICE("MobileDevice/Register"),
    CHECK_DEVICE("MobileDevice/{deviceID}/Check"),
    UPDATE_REGISTRATION_ID("MobileDevice/{deviceID}/UpdatePushKey"),
    BIND_MODULE("MobileDevice/{deviceID}/BindModule"),
    LOG("MobileDevice/{deviceID}/Log"),
    /**
     * A trailing slash survives derivation as a final dot: the key becomes
     * status.usermessage.retrieve.
     */
    RETRIEVE_MESSAGE("UserMessage/Retrieve/"),
    NOTIFICATION_MESSAGE("NotificationMessage/In"),
    ACKNOWLEDGE_TEXT_MESSAGE("UserMessage/{messageId}/Ack"),
    ACKNOWLEDGE_PUSH_MESSAGE("NotificationMessage/Ack", "notification.message.ack"),
    SEND_MESSAGE("UserMessage/Send"),
    SEND_GPS("Coordinate"),
    /**
     * *****LOGIN***********
     */
    LOGIN("login"),
    /**
     * ****** OTHER *************************************
     */
    MAP_ROUTE("mobilemap.html#/MobileMap/{RouteId}/details"),
    STOP_CRITERIA("Stop/restrictions?criteria="),
    START_SERVICE("StartService", "stop.start.service"),
    CHECK_VERSION("MobileVersion/Device/"),
    ASSIGN_EQUIPMENT("/RouteEquipment"),
    EQUIPMENT_CRITERIA("/Equipment/restrictions?criteria="),
    ASSIGN_DRIVER("/RouteDriver"),
    ASSIGN_HELPER("/RouteHelper"),
    ROUTE_HELPER_ASSIGNMENT("RouteHelper/restrictions?criteria="),
    GET_CONFIGURATION("/Configuration/loggedUser"),
    GET_ORGANIZATIONS("/Organization"),
    GET_SERVER_VERSION(""),
    GET_MOBILE_INTERFACE_BUILDER("MobileInterfaceBuilder/RetrieveHTML"),
    /**
     * Entries ending in ?criteria= stop at an empty query parameter, and getText hands back only
     * this prefix.
     */
    GET_LOCATIONS("Location/filter?criteria="),
    GET_LOCATIONS_NEAR("Location/Near?criteria="),
    ADD_STOP("Route/{routeId}/AddStop"),
    GET_MOBILE_CONFIG("MobileConfig"),
    ROUTE_VIEW_CRITERIA("/RouteView/restrictions?criteria="),

    /**
     * *****GLOBAL CONFIG ***********
     */
    GLOBAL_CONFIGURATION_CRITERIA("GlobalConfiguration/restrictions?criteria="),
    /**
     * *****BULK ARRIVE***********
     */
    BULKARRIVE_PREPARE("Route/{routeID}/Stop/BulkArrive/Prepare/{bulkArriveGroupID}", "stop.prepare.bulkarrive"),
    BULKARRIVE_CANCEL("Route/{routeID}/Stop/BulkArrive/Cancel/{bulkArriveGroupID}", "stop.cancel.bulkArrive"),
    BULKARRIVE_FINISH("Route/{routeID}/Stop/BulkArrive/Finish/{bulkArriveGroupID}", "stop.finish.bulkarrive"),
    /**
     * **** HOS ************************
     */
    HOS_STATUS_BY_DRIVER("HOS/Status/ByDriver/"),
    HOS_START_DUTY("HOS/StartDuty", "hos.startWorkTime"),
    HOS_END_DUTY("HOS/EndDuty/", "hos.endWorkTime"),
    HOS_START_BREAK("HOS/StartBreak/", "hos.startBreak"),
    HOS_END_BREAK("HOS/EndBreak/", "hos.endBreak"),
    HOS_START_LUNCH("HOS/StartLunch/", "hos.startLunch"),
    HOS_END_LUNCH("HOS/EndLunch/", "hos.endLunch"),
    HOS_END_WAIT("HOS/EndWait/", "hos.endWait"),
    HOS_START_DRIVING("HOS/StartDriving/", "hos.startDriving"),
    HOS_END_DRIVING("HOS/EndDriving/", "hos.endDriving"),
    HOS_GEOLOCATION("HOS/GeoLocation/{driverID}", "status.geolocation"),
    HOS_EVENT("/HoursOfServiceEvent/restrictions?criteria="),
    HOS_BY_ROUTE("HOS/retrieveHOSByRoute/{routeID}"),
    /**
     * **** POD ************************
     */
    POD_ALBUM_USER("PhotoAlbum/", "pod.create.album"),
    /**
     * Five album entries share the key pod.create.album, so the key alone does not tell which
     * album kind was meant.
     */
    POD_ALBUM_ROUTE("PhotoAlbum/Route/Create", "pod.create.album"),
    POD_ALBUM_STOP("PhotoAlbum/Stop/Create", "pod.create.album"),
    POD_ALBUM_ORDER("PhotoAlbum/Order/Create", "pod.create.album"),
    POD_ALBUM_LINE_ITEM("PhotoAlbum/LineItem/Create", "pod.create.album"),
    POD_PHOTO("Photo/", "pod.photo"),
    POD_SIGNATURE("Stop/Signature", "stop.signature"),
    /**
     * **** CHECKPOINTS ************************
     */
    CHECKPOINT_START("Checkpoint"),
    CHECKPOINT_END("Checkpoint/{checkpointID}/End"),
    CHECKPOINT_UPDATE_COUNT("CheckpointItem", "status.checkpoint.item"),
    /**
     * Holds a JSON object listing filter field names rather than a path, yet both getters treat it
     * like any other entry.
     */
    CHECKPOINT_FILTER_BY_USER("{\"filters\":[\"id\", \"startDate\", \"endDate\", \"type\", \"route.id\"]}"),
    /**
     * **** DELAYS ************************
     */
    ROUTE_DELAY("RouteDelay"),
    /**
     * **** SURVEYS ************************
     */
    SURVEY_FILTER("Survey/restrictions?criteria="),
    SURVEY_APPLIED("SurveyApplied/", "general.survey"),
    /**
     * **** DEVICE STATISTIC ************************
     */
    DEVICE_STATISTIC_LOG("DeviceStatistic/Log/"),
    /**
     * **** SKU ************************
     */
    SKU_FILTER("Sku/restrictions?criteria="),
    /**
     * **** SIZES ************************
     */
    STOP_SIZE_UPDATE("Stop/UpdateDeliveryDetail", "stop.item.detail"),
    ORDER_SIZE_UPDATE("Order/UpdateDeliveryDetailList", "status.order"),
    LINE_ITEM_SIZE_UPDATE("LineItem/UpdateDeliveryDetailList", "queue.lineItem"),
    /**
     * **** TOKEN ************************
     */
    NODE_CONFIGURATION("NodeConfiguration/host");

    /**
     * Set once by a constructor and never reassigned, so each constant's text is fixed.
     */
    private String service;
    /**
     * Stays null for one-argument entries, and that null is the signal getI18NResource uses to
     * derive a key.
     */
    private String i18nResource;

    private AldariaServices(String value) {
        this.service = value;
    }

    private AldariaServices(String value, String i18n) {
        this.service = value;
        i18nResource = i18n;
    }

    public String getText() {
        return service;
    }

    /**
     * Returns the explicit key when present. Otherwise it turns every slash in the text into a
     * dot, lowercases the result with the default locale and prefixes status. For example, ROUTE
     * gives status.route and HOS_BY_ROUTE gives status.hos.retrievehosbyroute.{routeid}. Because
     * the default locale is consulted, a derived key can depend on the device's language settings.
     */
    public String getI18NResource() {
        return i18nResource == null ? "status." + getText().replace("/", ".").toLowerCase(Locale.getDefault())
                : i18nResource;
    }
}
