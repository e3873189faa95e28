/*
 * Serves two roles. As a stored row it maps a key to its text in one locale, and as an outgoing
 * filter it carries the locale, module and updatedAt set through its setters. The getters serve
 * the row role, the setters the filter role.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One translated label: a key and its text in a locale. The same class is sent as the request
 * filter (locale, module and the date of the last download).
 */
@DatabaseTable
public class I18NResource {

    @DatabaseField(id = true)
    private Integer id;

    /**
     * AKEY, matching the key column name used by the other tables.
     */
    @DatabaseField(columnName = "AKEY")
    private String key;

    @DatabaseField
    private String value;

    /**
     * Only the locale id is stored.
     */
    @DatabaseField(foreign = true)
    private I18NLocale i18nlocale;

    /**
     * In a request, only resources changed after this date are asked for; null asks for all.
     */
    @DatabaseField
    private Date updatedAt;

    /**
     * Request filter only, not stored.
     */
    private Module module;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public I18NLocale getI18nlocale() {
        return i18nlocale;
    }

    public void setI18nlocale(I18NLocale i18nlocale) {
        this.i18nlocale = i18nlocale;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * The module field has no DatabaseField, so ORMLite ignores it and it never reaches the
     * database.
     */
    public void setModule(Module module) {
        this.module = module;
    }
}
