/*
 * Maps each named constant to a fixed string key, which callers obtain through getValue rather
 * than the constant's name.
 */
package com.aldaria.driver.core.constant;

public enum SharedPreferenceKey {
    /**
     * Key strings often differ from constant names: ROUTE_KEY_SAVED yields "actualRouteKey" while
     * ROUTE_KEY yields "routeKey", so the two stay distinct.
     */
    RESOURCE_UPDATED_AT("resourceUpdatedAt"),
    FIRST_TIME_LOADING_APP("loadSettingsOnFirstLoadApp"),
    DRIVER_LOGIN("driverLogin"),
    FROM_WELCOME_ROUTE("fromRoute"),
    IS_LOGGED("isLoggedInServer"),
    EQUIPMENT_KEY("equipmentKey"),
    STOP_LIST_UPDATED("stopListUpdated"),
    STOP_DETAIL_UPDATED("stopDetailUpdated"),
    PHONE_NUMBER("phoneNumber"),
    PHONE_NUMBER_SAVE("phoneNumberSaved"),
    IGNORED_COORDINATES("ignoredCoordinates"),
    CONNECTIVITY_CHANGE("connectivityChange"),
    BREADCRUMP_CONT("breadcrumpCont"),
    ROUTE_KEY_SAVED("actualRouteKey"),
    ROUTE_KEY("routeKey"),
    ROUTE_DATE("routeDate"),
    ORGANIZATION_ID("organizationID"),
    ROUTE_ID("routeID"),
    COORDINATES_TIME("coordinatesTime"),
    COORDINATES_DISTANCE("coordinatesDistance"),
    START_TIME_EVENT_HOS("startTimeEventHOS"),
    LAST_HOS_EVENT("lastEvent"),
    HOURS_REMAINING_INITIAL_TIME("initialTime"),
    CURRENT_FILE_LENGTH("fileLength"),
    OUTPUT_IS_CLOSED("isClosed"),
    REAL_FILE_LENGTH("realFileLength"),
    CURRENT_URL("actualUrl"),
    SHOULD_JUMP_HOS("jumpHOS"),
    SHOULD_JUMP_ON_DUTY("jumpOnDuty"),
    SHOULD_START_HOS("shouldStartHos"),
    SHOULD_VALIDATE_OFF_DUTY("shouldValidateOffDuty"),
    GCM_TOKEN("gcmToken");

    /**
     * Set once by the constructor and never reassigned in this enum, so each constant's key stays
     * fixed.
     */
    private String value;

    private SharedPreferenceKey(String value) {
        this.value = value;
    }

    /**
     * Returns the string given in the constant's declaration, for example "gcmToken" for
     * GCM_TOKEN.
     */
    public String getValue() {
        return value;
    }
}
