package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents an user defined field which belongs to a stop.
 *
 */
@DatabaseTable
public class StopUDF extends AbstractUDF {

	/**
	 * The field name entity must match foreignFieldName in Stop.udfs. Only the stop id is loaded
	 * here.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = false)
	protected Stop entity;

	public Stop getEntity() {
		return entity;
	}

	public void setEntity(Stop entity) {
		this.entity = entity;
	}

}
