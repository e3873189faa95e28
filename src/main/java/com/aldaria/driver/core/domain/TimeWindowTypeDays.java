/*
 * ORMLite table row that adds its own id and a foreign link to a TimeWindowType to whatever it
 * inherits from AbstractTimeWindow.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TimeWindowTypeDays extends AbstractTimeWindow {

    private static final long serialVersionUID = -2350436507235570357L;

    private static final String TIME_WINDOW_TYPE_ID = "timeWindowTypeId";

    public TimeWindowTypeDays() {
    }

    /**
     * Only the linked TimeWindowType's id is stored, in column timeWindowTypeId, so a loaded row
     * has just that id filled in until it is refreshed.
     */
    @DatabaseField(foreign = true, columnName = TIME_WINDOW_TYPE_ID)
    private TimeWindowType timeWindowType;

    @DatabaseField(id = true)
    private Integer id;

    public TimeWindowType getTimeWindowType() {
        return timeWindowType;
    }

    public void setTimeWindowType(TimeWindowType timeWindowType) {
        this.timeWindowType = timeWindowType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
