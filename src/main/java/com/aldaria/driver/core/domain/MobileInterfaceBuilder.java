/*
 * Holds only an id column, so each row is a bare id with no other data.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table of screens built by the server's interface builder. DatabaseHelper creates it with the
 * others; the app does not fill it yet.
 */
@DatabaseTable
public class MobileInterfaceBuilder {

    @DatabaseField(id = true)
    private Integer id;
}
