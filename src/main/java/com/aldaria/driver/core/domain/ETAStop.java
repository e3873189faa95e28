/*
 * Persists one stop's timing and outcome as an ORMLite row: the driver and organization names,
 * planned, projected and actual times, and links to the route, cancel code, undeliverable code and
 * stop type. Column names are public constants so query code can name them. Of the links, only the
 * stop type is loaded in full. Route and the codes come back holding just their ids, which is all
 * equals reads from them. hashCode relies on id alone.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * With no table name given, ORMLite derives the table name from the class name.
 */
@DatabaseTable
@SuppressWarnings("PMD")
public class ETAStop implements Serializable {

    /**
     * A fixed serialization id keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = -4607881433973135305L;

    /**
     * Each constant must match the columnName of its field annotation below, since queries built
     * from these constants address those exact columns.
     */
    public static final String COLUMN_ID = "_id",
            COLUMN_DRIVER_NAME = "driver_name",
            COLUMN_ORGANIZATION_DESCRIPTION = "organization_description",
            COLUMN_ACTUAL_ARRIVAL = "actual_arrival",
            COLUMN_ACTUAL_DEPARTURE = "actual_departure",
            COLUMN_ACTUAL_SERVICE = "actual_service",
            COLUMN_PROJECTED_ARRIVAL = "projected_arrival",
            COLUMN_PLANNED_ARRIVAL = "planned_arrival",
            COLUMN_CANCEL_CODE_ID = "cancel_code_id",
            COLUMN_UNDELIVERABLE_CODE_ID = "undeliverable_code_id",
            COLUMN_STOP_TYPE_ID = "stop_type_id",
            COLUMN_ROUTE_ID = "route_id";

    /**
     * id = true makes this the primary key, with its value supplied by the caller rather than
     * generated by the database.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    protected Integer id;

    @DatabaseField(columnName = COLUMN_DRIVER_NAME)
    private String driverName;

    @DatabaseField(columnName = COLUMN_ORGANIZATION_DESCRIPTION)
    private String organizationDescription;
    @DatabaseField(columnName = COLUMN_ACTUAL_ARRIVAL)
    private Date actualArrival;
    @DatabaseField(columnName = COLUMN_ACTUAL_DEPARTURE)
    private Date actualDeparture;
    @DatabaseField(columnName = COLUMN_ACTUAL_SERVICE)
    private Date actualService;
    @DatabaseField(columnName = COLUMN_PROJECTED_ARRIVAL)
    private Date projectedArrival;
    @DatabaseField(columnName = COLUMN_PLANNED_ARRIVAL)
    private Date plannedArrival;
    /**
     * Without auto-refresh, a loaded ETAStop holds a Route with only its id filled in, and equals
     * compares exactly that id.
     */
    @DatabaseField(columnName = COLUMN_ROUTE_ID, foreign = true, foreignAutoRefresh = false)
    private Route route;
    /**
     * As with route, the cancel and undeliverable codes load with only their ids set.
     */
    @DatabaseField(columnName = COLUMN_CANCEL_CODE_ID, foreign = true, foreignAutoRefresh = false)
    private CancelCode cancelCode;
    @DatabaseField(columnName = COLUMN_UNDELIVERABLE_CODE_ID, foreign = true, foreignAutoRefresh = false)
    private UndeliverableCode undeliverableCode;
    /**
     * Auto-refresh makes every load of an ETAStop also fetch the full StopType row, which adds one
     * lookup per loaded stop.
     */
    @DatabaseField(columnName = COLUMN_STOP_TYPE_ID, foreign = true, foreignAutoRefresh = true)
    private StopType stopType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getOrganizationDescription() {
        return organizationDescription;
    }

    public void setOrganizationDescription(String organizationDescription) {
        this.organizationDescription = organizationDescription;
    }

    public Date getActualArrival() {
        return actualArrival;
    }

    public void setActualArrival(Date actualArrival) {
        this.actualArrival = actualArrival;
    }

    public Date getActualDeparture() {
        return actualDeparture;
    }

    public void setActualDeparture(Date actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    public Date getActualService() {
        return actualService;
    }

    public void setActualService(Date actualService) {
        this.actualService = actualService;
    }

    public Date getProjectedArrival() {
        return projectedArrival;
    }

    public void setProjectedArrival(Date projectedArrival) {
        this.projectedArrival = projectedArrival;
    }

    public CancelCode getCancelCode() {
        return cancelCode;
    }

    public void setCancelCode(CancelCode cancelCode) {
        this.cancelCode = cancelCode;
    }

    public UndeliverableCode getUndeliverableCode() {
        return undeliverableCode;
    }

    public void setUndeliverableCode(UndeliverableCode undeliverableCode) {
        this.undeliverableCode = undeliverableCode;
    }

    public StopType getStopType() {
        return stopType;
    }

    public void setStopType(StopType stopType) {
        this.stopType = stopType;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public Date getPlannedArrival() {
        return plannedArrival;
    }

    public void setPlannedArrival(Date plannedArrival) {
        this.plannedArrival = plannedArrival;
    }

    /**
     * Two stops are equal when four things hold. Their ids, driver names, organization
     * descriptions and route ids must match. All five dates must match, where null equals only
     * null. Each of cancel code, undeliverable code and stop type must be absent on both sides or
     * present on both with the same id.
     */
    @Override
    public boolean equals(Object o) {

        //are they the same object?
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ETAStop eta = (ETAStop) o;

        // This instance's id, driverName, organizationDescription and route are dereferenced
        // without null checks, so they must be non-null, and the other instance must have a route.
        // The fields after them are compared null-safely.
        return id.equals(eta.getId()) &&
                driverName.equals(eta.getDriverName()) &&
                organizationDescription.equals(eta.organizationDescription) &&
                route.getId().equals(eta.getRoute().getId()) &&
                (
                        actualArrival == null ?
                                eta.getActualArrival() == null :
                                actualArrival.equals(eta.getActualArrival())
                ) &&
                (
                        actualDeparture == null ?
                                eta.getActualDeparture() == null :
                                actualDeparture.equals(eta.getActualDeparture())
                ) &&
                (
                        actualService == null ?
                                eta.getActualService() == null :
                                actualService.equals(eta.getActualService())
                ) &&
                (
                        plannedArrival == null ?
                                eta.getPlannedArrival() == null :
                                plannedArrival.equals(eta.getPlannedArrival())
                ) &&
                (
                        projectedArrival == null ?
                                eta.getProjectedArrival() == null :
                                projectedArrival.equals(eta.getProjectedArrival())
                ) &&
                (
                        cancelCode == null ?
                                eta.getCancelCode() == null :
                                eta.getCancelCode() != null
                                        && cancelCode.getId().equals(eta.getCancelCode().getId())
                ) &&
                (
                        undeliverableCode == null ?
                                eta.getUndeliverableCode() == null :
                                eta.getUndeliverableCode() != null
                                        && undeliverableCode.getId().equals(eta.getUndeliverableCode().getId())
                ) &&
                (
                        stopType == null ?
                                eta.getStopType() == null :
                                eta.getStopType() != null
                                        && stopType.getId().equals(eta.getStopType().getId())
                );
    }

    /**
     * Hashes on id only, which equal instances always share.
     */
    @Override
    public int hashCode() {
        // A null id hashes to 0, so all instances without ids share one bucket.
        return id != null ? id.hashCode() : 0;
    }
}
