/*
 * Maps a delay reason row keyed by a server id. Code outside reads only its id and description,
 * and can change only its id and enabled flag.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A delay reason. routeDelay and stopDelay tell where the reason may be used; DelayTypeDao
 * queries these columns together with enabled.
 */
@DatabaseTable
public class DelayType {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String description;

    @DatabaseField
    private Boolean routeDelay;

    @DatabaseField
    private Boolean stopDelay;

    /**
     * Boxed Boolean, so a stored row may hold null here as well as true or false.
     */
    @DatabaseField
    private Boolean enabled;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
