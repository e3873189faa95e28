/*
 * Declares integer request codes in the 1000 to 1039 range, each value distinct from the others,
 * so a handler comparing a returned code against them can tell operations apart. As interface
 * fields, all are implicitly public, static and final.
 */
package com.aldaria.driver.core.constant;

public interface RequestCode {

    //Default Operations of Activity
    public static final int ROUTE_LIST = 1000;
    /**
     * Codes are not listed in numeric order: LOAD_ROUTE is 1003 and QR_CODE_SCAN is 1002. Values
     * such as 1001, 1005 and 1010 are unassigned, so a new code must be checked against every
     * existing value to stay unique.
     */
    public static final int LOAD_ROUTE = 1003;
    public static final int QR_CODE_SCAN = 1002;
    public static final int EQUIPMENT = 1004;
    public static final int DETAILS_STOP = 1008;
    public static final int CANCEL_STOP = 1007;

    public static final int UNDELIVERABLE_STOP = 1009;
    public static final int REDELIVERY_STOP = 1011;
    public static final int ORDERS_STOP = 1012;
    public static final int WORK_TIME_CONTROL = 1013;
    public static final int STOP_MAP = 1015;
    public static final int HOURS_OF_SERVICE_TYPES = 1016;
    public static final int LUNCH_CONTROL = 1017;
    public static final int SIGNATURE = 1018;
    public static final int TAKE_PHOTO = 1019;
    public static final int REGISTER_DEVICE = 1021;
    public static final int I18N_LIST = 1022;
    public static final int LIST_STOP = 1024;
    public static final int UPDATE_DRIVER = 1025;
    public static final int UPDATE_UPDATER = 1026;
    public static final int LIST_EQUIPMENT = 1027;
    public static final int ORDERS_LIST = 1028;
    public static final int LINEITEM_LIST = 1029;
    public static final int LINEITEM_DETAILS = 1030;
    public static final int PHOTO_PREVIEW = 1031;
    public static final int ADD_STOP = 1032;
    public static final int DELAY_REASON_LIST = 1033;

    public static final int ROUTE_START_REASON_LIST = 1034;
    public static final int ROUTE_END_REASON_LIST = 1035;
    public static final int STOP_DELAY_REASON_BULK_ARRIVE = 1036;
    /**
     * Without an explicit modifier this is still public, static and final because it is declared
     * in an interface.
     */
    static final int SURVEY = 1037;
    public static final int SMART_TRACK_START = 1038;
    public static final int ADD_STOP_AND_ARRIVE = 1039;
}
