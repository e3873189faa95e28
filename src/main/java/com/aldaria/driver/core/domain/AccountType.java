/*
 * ORMLite table with two fields and no accessors, so ORMLite reads and sets them by reflection.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Account type of a location, as the server sends it with the location (id and key).
 */
@DatabaseTable
public class AccountType implements Serializable {

    private static final long serialVersionUID = -3216520945176398811L;

    @DatabaseField(id = true)
    private Integer id;

    /**
     * Stored under AKEY rather than under the field's own name.
     */
    @DatabaseField(columnName = "AKEY")
    private String key;
}
