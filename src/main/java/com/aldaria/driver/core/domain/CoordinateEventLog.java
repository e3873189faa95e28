/*
 * Maps one free-text GPS log message to an ORMLite row; the database assigns the id on insert, so
 * a new instance is built with only its message.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One GPS log line, kept in the database so coordinate events can be inspected on the device.
 */
@DatabaseTable
public class CoordinateEventLog {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String message;

    /**
     * ORMLite needs this constructor to build instances when it reads rows.
     */
    public CoordinateEventLog() {
    }

    public CoordinateEventLog(String message) {
        this.message = message;
    }
}
