/*
 * ORMLite-mapped, Serializable user record whose column names are public constants shared with the
 * field annotations. Getters fill in defaults for a null unit system and a null login flag, and
 * getRequestUser builds a copy that carries only the id.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class User implements Serializable {

    /**
     * These strings are the columnName values of the annotations below, so queries that name a
     * column should use the constants rather than literals.
     */
    public static final String COLUMN_ORGANIZATION = "organization_id";
    public static final String COLUMN_UNIT_SYSTEM = "unit_system";
    public static final String COLUMN_ENABLED = "enabled";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_LOGIN = "login";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IS_LOGGED = "is_logged";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_KEY = "akey";

    /**
     * Java serialization checks this value, and changing it makes previously serialized User
     * objects fail to deserialize.
     */
    private static final long serialVersionUID = -6353038175277467600L;
    private static final String DEFAULT_UNIT_SYSTEM = "METRIC";

    /**
     * Marked id = true rather than generatedId, so the id must be set before the row is created.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    protected Integer id;
    @DatabaseField(columnName = COLUMN_LOGIN)
    protected String login;
    @DatabaseField(columnName = COLUMN_EMAIL)
    protected String email;
    @DatabaseField(columnName = COLUMN_NAME)
    protected String name;
    @DatabaseField(columnName = COLUMN_PASSWORD)
    protected String password;
    @DatabaseField(columnName = COLUMN_ENABLED)
    protected Boolean enabled;
    /**
     * Only the organization's id is stored in organization_id, so a loaded Organization has just
     * its id until it is refreshed.
     */
    @DatabaseField(columnName = COLUMN_ORGANIZATION, foreign = true)
    protected Organization organization;
    @DatabaseField(columnName = COLUMN_UNIT_SYSTEM)
    protected String unitSystem;

    @DatabaseField(columnName = COLUMN_KEY)
    protected String key;


    // stored locally, not serialized
    @DatabaseField(columnName = COLUMN_IS_LOGGED)
    protected transient Boolean isLogged;

    public User() {
        super();
    }

    // get/set

    public Integer getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null flag counts as logged in. Because the field is transient, a User restored by Java
     * deserialization has null here and reports true.
     */
    public Boolean isLogged() {
        return isLogged == null ? true : isLogged;
    }

    public void setLogged(Boolean isLogged) {
        this.isLogged = isLogged;
    }

    /**
     * The returned User holds only this id and leaves every other field null, so it reports logged
     * in and METRIC units.
     */
    public User getRequestUser() {
        User requestUser = new User();
        requestUser.setId(this.getId());
        return requestUser;
    }

    public Organization getOrganization() {
        return this.organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /**
     * Falls back to METRIC while the field is null, so setUnitSystem(null) restores the default.
     */
    public String getUnitSystem() {
        return unitSystem == null ? DEFAULT_UNIT_SYSTEM : unitSystem;
    }

    public void setUnitSystem(String unitSystem) {
        this.unitSystem = unitSystem;
    }
}
