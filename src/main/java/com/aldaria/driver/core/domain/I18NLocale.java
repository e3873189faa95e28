/*
 * Maps the chosen language row together with its date and time patterns. The fields have no
 * setters and get their values only when ORMLite loads the row. Location reads the time pattern
 * from here to format time windows.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A language offered by the server, with the date and time patterns used to show dates in it.
 * Only the chosen locale is stored.
 */
@DatabaseTable
public class I18NLocale {

    /**
     * Assigned by the server. A locale without an id has not been downloaded yet.
     */
    @DatabaseField(id = true)
    private Integer id;

    /**
     * Language code, for example "en" or "es".
     */
    @DatabaseField
    private String language;

    @DatabaseField
    private String description;

    /**
     * SimpleDateFormat patterns, for example "dd/MM/yyyy" and "HH:mm".
     */
    @DatabaseField
    private String dateFormat;

    /**
     * May be null; Location then formats times with HH:mm instead.
     */
    @DatabaseField
    private String timeFormat;

    public Integer getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getDescription() {
        return description;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }
}
