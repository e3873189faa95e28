/*
 * Declares shared string constants whose values act as action identifiers. As interface members
 * every field is implicitly public, static and final, so the explicit modifiers on some lines
 * change nothing. Most values carry one dotted package-style prefix, while a few are bare
 * camel-case words.
 */
package com.aldaria.driver.core.constant;

public interface BroadcastActionKey {

    public static final String ACTION_REMOVE_ROUTE = "com.aldaria.android.REMOVE_ROUTE";
    public static final String ACTION_START_ROUTE = "com.aldaria.android.START_ROUTE";
    public static final String ACTION_COMPLETE_ROUTE = "com.aldaria.android.COMPLETE_ROUTE";
    public static final String ACTION_DEPART_ROUTE = "com.aldaria.android.DEPART_ROUTE";
    public static final String ACTION_ARRIVE_ROUTE = "com.aldaria.android.ARRIVE_ROUTE";
    public static final String ACTION_REMOVE_STOP = "com.aldaria.android.REMOVE_STOP";
    public static final String ACTION_DEPART_STOP = "com.aldaria.android.DEPART_STOP";
    public static final String ACTION_COMPLETE_STOP = "com.aldaria.android.COMPLETE_STOP";
    public static final String ACTION_ADD_STOP = "com.aldaria.android.ADD_STOP";
    public static final String ACTION_ARRIVE_STOP = "com.aldaria.android.ARRIVE_STOP";
    public static final String ACTION_CANCEL_STOP = "com.aldaria.android.CANCEL_STOP";
    public static final String ACTION_RETURN_STOP = "com.aldaria.android.RETURN_STOP";
    public static final String ACTION_REDELIVERY_STOP = "com.aldaria.android.REDELIVERY_STOP";
    public static final String ACTION_ROUTE_PROJECTED_UPDATE = "com.aldaria.android.ROUTE_PROJECTED_UPDATE";
    /**
     * The value says ETA_STOP_CHANGED in the singular while the constant name says STOPS. Any
     * sender or receiver comparing actions sees only the value string.
     */
    public static final String ACTION_ETA_STOPS_CHANGED = "com.aldaria.android.ETA_STOP_CHANGED";
    public static final String ACTION_CLONED_STOP = "com.aldaria.android.CLONED_STOP";
    public static final String ACTION_LOGOUT_USER = "com.aldaria.android.LOGOUT_USER";

    /**
     * These two and the text message actions below use short camel-case values without the dotted
     * prefix, so they sit outside its namespace.
     */
    public static final String ACTION_HOURS_REMAINING_BREAK = "hoursRemainingBreak";
    public static final String ACTION_HOURS_REMAINING_LUNCH = "hoursRemainingLunch";

    String ACTION_TEXT_MESSAGE_RECEIVED = "textMessageReceived";
    String ACTION_TEXT_MESSAGE_READ = "textMessageRead";

    String ACTION_QUEUE_SYNC = "com.aldaria.android.QUEUE_SYNC";
}
