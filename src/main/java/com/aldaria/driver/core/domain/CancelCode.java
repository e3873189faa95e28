/*
 * ORMLite entity for a cancel reason: an id, a key, a description and an enabled flag, with
 * accessors for the id and description and a setter for enabled.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A reason for cancelling a stop. The column names are the ones the content provider exposes
 * (id, AKEY, description, enabled).
 */
@DatabaseTable
public class CancelCode implements Serializable {

    private static final long serialVersionUID = -1893154420912566170L;

    /**
     * Assigned by the server; a stop refers to its cancel code through this id (CANCELCODEID).
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(columnName = "AKEY")
    private String key;

    /**
     * CancelCodeDao sorts on this column by name (UPPER(description)).
     */
    @DatabaseField
    private String description;

    /**
     * A Boolean, so it can be null when the flag was never set, which is distinct from false.
     */
    @DatabaseField
    private Boolean enabled;

    /**
     * Null for a code built in memory until setId is called.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
