/*
 * Stop kind row keyed by the server's id, carrying a free-text description and a Type enum that
 * ORMLite stores by constant name.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The kind of a stop: a delivery stop, a depot, or a paid or unpaid break, wait or overnight.
 * Serializable because Stop, which is serializable, holds one.
 */
@DatabaseTable
public class StopType implements Serializable {

    /**
     * Fixed serial version, so serialized Stops keep reading this class while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_TYPE = "type";

    /**
     * Stored and sent by name; Stop matches the names as text.
     */
    public enum Type {
        /**
         * Constant names are the stored and transmitted values, so renaming or removing one breaks
         * rows and messages that already use it. Reordering the constants is harmless as long as
         * the names stay the same.
         */
        NONE, STOP, PAID_BREAK, UNPAID_BREAK, PAID_WAIT, UNPAID_WAIT, PAID_OVERNIGHT, UNPAID_OVERNIGHT, DEPOT
    }

    /**
     * The server's id; it is never generated here.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String description;

    @DatabaseField(columnName = COLUMN_TYPE)
    private Type type;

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

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
