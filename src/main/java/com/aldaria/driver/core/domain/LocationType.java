/*
 * Maps a location type row with a server id, an AKEY key and a description, and defines no
 * accessors.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Type of a location. A loaded Location holds only the type's id; LocationService refreshes it so
 * that survey filters such as "Location.locationType.key" can read these fields.
 */
@DatabaseTable
public class LocationType implements Serializable {

    /**
     * Needed because a Location, which is Serializable, holds a LocationType; keeping the value
     * fixed keeps earlier serialized forms readable.
     */
    private static final long serialVersionUID = 7005741032856623176L;

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(columnName = "AKEY")
    private String key;

    @DatabaseField
    private String description;
}
