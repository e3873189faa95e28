/*
 * Maps a server entity row holding an id and a name; only the name is read back, to build the
 * restrictions path of survey answers.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A server entity that a survey question draws its answers from. The name is the server's entity
 * name, used as the first part of the restrictions path (for example "Location/restrictions").
 */
@DatabaseTable
public class Entity {

    /**
     * Assigned by the server; SurveyQuestion keeps only this id in its entity column.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String name;

    public String getName() {
        return name;
    }
}
