/*
 * Maps the current equipment to one ORMLite row, with its organization joined in on load and its
 * GPS provider kept as a serialized value in the same row rather than as a row of its own. Only
 * the id can be set here; the other fields get their values when the row is read. getGpsProviderId
 * unwraps the nested provider, so callers never deal with GpsProvider directly.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The vehicle or device the driver works with. Only the current equipment is stored; the fields
 * are the ones RouteFilters.EQUIPMENT asks the server for.
 */
@DatabaseTable
public class Equipment {

    /**
     * Assigned by the server, never generated here.
     */
    @DatabaseField(id = true)
    private Integer id;

    /**
     * Column named AKEY rather than KEY, the same name the other tables give their key field.
     */
    @DatabaseField(columnName = "AKEY")
    private String key;

    @DatabaseField
    private String description;

    /**
     * Loaded together with the equipment, so its description can be shown.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Organization organization;

    /**
     * Id of the GPS unit installed in the equipment, null when it has none.
     */
    @DatabaseField
    private String gpsUnitId;

    /**
     * The server sends the provider as a nested object; it is stored serialized with the
     * equipment.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private GpsProvider gpsProvider;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public Organization getOrganization() {
        return organization;
    }

    public String getGpsUnitId() {
        return gpsUnitId;
    }

    /**
     * Null when the equipment has no GPS provider.
     */
    public Integer getGpsProviderId() {
        // Returns null both when no provider is set and when the provider carries no id.
        return gpsProvider == null ? null : gpsProvider.id;
    }

    /**
     * The GPS provider of the equipment, as the server sends it ({"id": ...}).
     */
    public static class GpsProvider implements Serializable {

        /**
         * Kept fixed so providers serialized into earlier rows still deserialize; changing it
         * makes stored providers unreadable.
         */
        private static final long serialVersionUID = 3868260424447707093L;

        private Integer id;
    }
}
