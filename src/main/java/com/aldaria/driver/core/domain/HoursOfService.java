/*
 * Stores one hours-of-service record for a driver as an ORMLite row: the driver, its type, an
 * in-progress flag and its events. The driver link loads with only its id set, while the type is
 * fetched in full. Events are a lazy foreign collection that ORMLite fills from
 * HoursOfServiceEvent rows whose hos column holds this record's id.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable
@SuppressWarnings("PMD")
public class HoursOfService implements Serializable {

    /**
     * Public column names let queries look up records by driver, by type or by progress state
     * without literal strings.
     */
    public static final String COLUMN_DRIVER_ID = "driverID",
            COLUMN_HOS_ID = "hoursofservicetypeID",
            COLUMN_IN_PROGRESS = "inProgress";

    /**
     * The primary key is supplied with the record rather than generated by the database.
     */
    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField(columnName = COLUMN_DRIVER_ID, foreign = true, foreignAutoRefresh = false)
    private Driver driver;
    @DatabaseField(columnName = COLUMN_HOS_ID, foreign = true, foreignAutoRefresh = true)
    private HoursOfServiceType hoursOfServiceType;
    @DatabaseField(columnName = COLUMN_IN_PROGRESS)
    private Boolean inProgress;
    /**
     * Being lazy, the collection queries the database each time it is iterated rather than holding
     * loaded events. It is also null until ORMLite has set it up on a loaded record.
     */
    @ForeignCollectionField(eager = false)
    private Collection<HoursOfServiceEvent> events;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public HoursOfServiceType getHoursOfServiceType() {
        return hoursOfServiceType;
    }

    public void setHoursOfServiceType(HoursOfServiceType hoursOfServiceType) {
        this.hoursOfServiceType = hoursOfServiceType;
    }

    public Boolean getInProgress() {
        return inProgress;
    }

    public void setInProgress(Boolean inProgress) {
        this.inProgress = inProgress;
    }

    public Collection<HoursOfServiceEvent> getEvents() {
        return events;
    }

    public void setEvents(Collection<HoursOfServiceEvent> events) {
        this.events = events;
    }
}
