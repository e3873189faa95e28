/*
 * Maps one consignee row, keyed by a server id, with a name and a job title. Its only link back is
 * a LOCATIONID column holding the id of its location.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A person who may receive deliveries at a location. The DAOs look consignees up by the
 * LOCATIONID column.
 */
@DatabaseTable
public class LocationConsignee implements Serializable {

    private static final long serialVersionUID = -2264702153418052519L;

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String jobTitle;

    /**
     * Only the location id is stored and loaded.
     */
    @DatabaseField(columnName = "LOCATIONID", foreign = true, foreignAutoRefresh = false)
    private Location location;

    public String getName() {
        return name;
    }

    /**
     * ORMLite stores only the given location's id in LOCATIONID, so that location needs an id
     * before the consignee is saved.
     */
    public void setLocation(Location location) {
        this.location = location;
    }
}
