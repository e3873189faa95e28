/*
 * ORMLite-mapped row for one logged event: a driver id, an event time, a resource key for the
 * event type and an enabled flag. The public constants hold the column names, so queries can
 * filter by driver, time or enabled state without repeating string literals. The table's key is
 * the database-generated "_id" column.
 */
package com.aldaria.driver.core.domain;

import com.aldaria.driver.core.util.DateUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class HoursOfServiceLog {

    public static final String ENABLE = "isEnable";
    public static final String DRIVER_ID = "driverId";
    public static final String EVENT_TIME = "eventTime";

    @DatabaseField(generatedId = true, columnName = "_id")
    private Integer id;

    @DatabaseField(columnName = DRIVER_ID)
    private Integer driverId;

    @DatabaseField(columnName = EVENT_TIME)
    private Date eventTime = DateUtil.getActualDate();

    @DatabaseField
    private String i18nResourceEventType;

    /**
     * Starts false, so a new log is disabled until setEnable(true) is called.
     */
    @DatabaseField(columnName = ENABLE)
    private Boolean isEnable = false;

    public HoursOfServiceLog() {
    }

    public HoursOfServiceLog(String type) {
        i18nResourceEventType = type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public String getI18nResourceEventType() {
        return i18nResourceEventType;
    }

    public void setI18nResourceEventType(String i18nResourceEventType) {
        this.i18nResourceEventType = i18nResourceEventType;
    }

    public Boolean getEnable() {
        return isEnable;
    }

    public void setEnable(Boolean enable) {
        isEnable = enable;
    }
}
