/*
 * Contract for a string-keyed store of typed settings, with shared key names for the session id,
 * target server URLs and timing values. Each supported type has its own add/get pair, and remove
 * deletes a key.
 */
package com.aldaria.driver.core.preferences;

import java.util.Date;

public interface Preferences {

    String KEY_JSESSIONID = "JSESSIONID";
    String KEY_TARGET_URL = "targetUrl";
    String KEY_TEMPORARY_TARGET_URL = "tempTargetUrl";
    String KEY_LAST_COORDINATE_TIME = "lastCoordinate";
    String KEY_START_TIME_EVENT_HOS = "startTimeEventHOS";
    String KEY_BULK_ARRIVE_START_TIME = "bulkArriveStartTime";
    String KEY_BULK_ARRIVE_END_TIME = "bulkArriveEndTime";

    void addBoolean(String key, boolean value);

    void addDouble(String key, double value);

    void addInt(String key, int value);

    void addLong(String key, long value);

    void addString(String key, String value);

    /**
     * Dates have their own accessor pair, separate from the long accessors.
     */
    void addDate(String key, Date time);

    boolean getBoolean(String key);

    double getDouble(String key);

    int getInt(String key);

    long getLong(String key);

    String getString(String key);

    Date getDate(String key);

    void remove(String key);

}
