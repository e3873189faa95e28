/*
 * Per-route extension of AbstractUDF; its entity column is the foreign key that Route.udfs reads
 * through foreignFieldName to gather these rows.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RouteUDF extends AbstractUDF {

    @DatabaseField(foreign = true, foreignAutoRefresh = false)
    protected Route entity;

    public Route getEntity() {
        return entity;
    }

    public void setEntity(final Route entity) {
        this.entity = entity;
    }
}
