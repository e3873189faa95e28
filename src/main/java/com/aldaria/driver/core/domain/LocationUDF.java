/*
 * ORMLite-mapped AbstractUDF tied to a Location. The Location is stored by id and not
 * auto-refreshed, so only its id is filled after a query.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LocationUDF
        extends AbstractUDF {

    @DatabaseField(foreign = true, foreignAutoRefresh = false)
    protected Location entity;

    public Location getEntity() {
        return entity;
    }

    public void setEntity(Location entity) {
        this.entity = entity;
    }
}
