/*
 * Holds, for each table, the exact column names a query projection may request.
 * CustomContentProvider.checkColumns rejects any requested name that is not in the matching array.
 */
package com.aldaria.android.provider;

/**
 * In that class contain all constant for database and content providers
 */
public class CustomContentProviderConstant {

    /**
     * Names mix cases, such as AKEY and ROUTEDATE beside actualArrival. Projections must spell
     * them exactly as listed, since the check is case-sensitive.
     */
    public static final String[] ROUTE_COLUMNS = {"id", "AKEY", "description", "ROUTEDATE", "last_stop_is_destination",
            "actualArrival", "actualDeparture", "actualComplete", "actualStart", "plannedArrival", "plannedDeparture",
            "plannedStart", "plannedComplete"};

    public static final String[] STOP_COLUMNS = {"id", "AKEY", "ROUTEID", "LOCATIONID", "plannedSequenceNum",
            "actualDeparture", "actualArrival", "actualService", "STOPINSTRUCTIONS", "plannedArrival",
            "plannedDeparture", "plannedService", "STOPTYPEID"};

    public static final String[] LOCATION_COLUMNS = {"id", "AKEY", "description", "addressLine1", "addressLine2",
            "city", "state", "zipCode", "district", "country", "latitude", "longitude", "phone1", "phone1Type",
            "phone2", "phone2Type", "email", "deliveryDays", "deliveryInstructions", "deliveryRadius"};

    public static final String[] UNDELIVERABLE_CODE_COLUMNS = {"id", "AKEY", "description", "enabled", "type"};

    public static final String[] CANCEL_CODE_COLUMNS = {"id", "AKEY", "description", "enabled"};

    /**
     * Lists only two columns, so a projection asking StopType for AKEY is rejected.
     */
    public static final String[] STOP_TYPE_COLUMNS = {"id", "description"};

    /**
     * The intent URI accepts only this single column in a projection.
     */
    public static final String[] MOBILE_INTENT_COLUMNS = {"intent"};

}
