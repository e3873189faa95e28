/*
 * Serializable key-value pair with a server id, mapped to columns by ORMLite and read through two
 * getters.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A user defined field: a key and its value. StopUDF, RouteUDF and LocationUDF add the owning
 * entity, and their tables get these columns through inheritance.
 *
 * Not declared abstract, because survey filter operands are read from JSON straight into this
 * class (see UDFMatcher), and an abstract class cannot be instantiated by the deserializer.
 */
public class AbstractUDF implements Serializable {

    private static final long serialVersionUID = 2512436925806712343L;

    /**
     * Assigned by the server, never generated here.
     */
    @DatabaseField(id = true)
    protected Integer id;

    /**
     * The column name is taken from the field name, as ORMLite does when no columnName is given.
     */
    @DatabaseField
    protected String key;

    /**
     * Stored as a string; getValue returns it as is, or null when it is not set.
     */
    @DatabaseField
    protected String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
