/*
 * Maps an allowed intent row keyed by a server id. The class has no accessors, so the intent value
 * is reached only through the database.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An intent the server allows other apps on the device to use. Other apps read the intent column
 * through the content provider.
 */
@DatabaseTable
public class MobileIntent {

    /**
     * Public so queries and the content provider can name the column through this constant instead
     * of repeating the string.
     */
    public static final String COLUMN_INTENT = "intent";

    /**
     * The server's id; it is never generated here.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_INTENT)
    private String intent;
}
