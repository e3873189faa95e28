/*
 * Product row keyed by the server's id, with column constants for queries. Only the id can be set
 * here, so key and description come from a stored row or from deserialization.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stock keeping unit: the product a line item, a line item quantity or a survey option refers
 * to.
 */
@DatabaseTable
public class Sku {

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

    /**
     * An Sku holding only an id is enough as a foreign value, since a referencing row writes only
     * the id column.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }
}
