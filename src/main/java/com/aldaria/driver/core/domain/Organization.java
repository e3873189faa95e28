/*
 * Organization row keyed by the server's id, with column-name constants for queries. It exposes
 * only getters, so its fields are set when ORMLite reads a row or when the object is deserialized.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An organization the routes and users belong to. Serializable because User, which is
 * serializable, holds one.
 */
@DatabaseTable
public class Organization implements Serializable {

    /**
     * Fixed version id, so serialized forms stay readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_KEY = "AKEY";
    public static final String COLUMN_DESCRIPTION = "description";

    /**
     * The server's id; it is never generated here.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_KEY)
    private String key;

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String description;

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }
}
