/*
 * Undeliverable reason row keyed by the server's id, with column constants for queries on key,
 * enabled flag and type. The type column holds plain text that is compared with
 * UndeliverableCodeType.value(), so the enum and the stored rows are linked only by those strings.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Why a stop could not be delivered. The type says whether the code leads to a redelivery, to a
 * return, or to either. Serializable because Stop, which is serializable, holds one.
 */
@DatabaseTable
public class UndeliverableCode implements Serializable {

    /**
     * Fixed serial version, so serialized Stops that hold a code stay readable while the fields
     * remain compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_KEY = "AKEY";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_ENABLED = "enabled";
    public static final String COLUMN_TYPE = "type";

    /**
     * The type column holds value(), so queries compare it with value() too.
     */
    public enum UndeliverableCodeType {
        /**
         * The stop is delivered again later (redelivery).
         */
        BACK_LATTER("BACK_LATTER"),
        /**
         * The stop is returned.
         */
        UNSUCCESSFULL("UNSUCCESSFULL"),
        /**
         * Offered for both redelivery and return.
         */
        BOTH("BOTH");

        /**
         * Each value string equals its constant's name, so value() and name() return the same text
         * for every constant.
         */
        private final String value;

        UndeliverableCodeType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * The server's id; it is never generated here.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_KEY)
    private String key;

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String description;

    /**
     * Boxed, so null, true and false are all possible; an SQL query on enabled = true leaves out
     * rows where it is null.
     */
    @DatabaseField(columnName = COLUMN_ENABLED)
    private Boolean enabled;

    /**
     * An UndeliverableCodeType value.
     */
    @DatabaseField(columnName = COLUMN_TYPE)
    private String type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
