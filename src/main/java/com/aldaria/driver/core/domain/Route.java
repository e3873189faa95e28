/*
 * Maps one route row for the ORMLite persistence layer, holding its key, date, planned and actual
 * timestamps, origin coordinates, and foreign links to origin and destination Location rows and an
 * Organization. Stops, equipment assignments and UDF rows are lazy foreign collections that
 * ORMLite fills from child tables. Driver and helper assignments are plain fields that are not
 * persisted, so callers must set them. The progress checks read only the actual timestamps, each
 * one requiring the timestamps of every earlier check as well.
 */
package com.aldaria.driver.core.domain;

import com.aldaria.driver.core.domain.dto.RouteDriverAssignment;
import com.aldaria.driver.core.domain.dto.RouteHelperAssignment;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

@DatabaseTable
public class Route {

    /**
     * Each constant equals the columnName literal in the matching annotation below, so queries
     * built from the constants hit the same columns; renaming a column means changing both places.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATE = "ROUTEDATE";
    public static final String COLUMN_KEY = "AKEY";
    public static final String COLUMN_ORIGIN = "origin_location_id";
    public static final String COLUMN_DESTINATION = "destination_location_id";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_PLANNED_ARRIVAL = "plannedArrival";
    public static final String COLUMN_PLANNED_DEPARTURE = "plannedDeparture";
    public static final String COLUMN_ACTUAL_ARRIVAL = "actualArrival";
    public static final String COLUMN_ACTUAL_DEPARTURE = "actualDeparture";
    public static final String COLUMN_PLANNED_COMPLETE = "plannedComplete";
    public static final String COLUMN_ACTUAL_COMPLETE = "actualComplete";
    public static final String COLUMN_PLANNED_START = "plannedStart";
    public static final String COLUMN_ACTUAL_START = "actualStart";
    public static final String COLUMN_PLANNED_DISTANCE = "actual_distance";
    public static final String COLUMN_LAST_MODIFICATION_DATE = "last_modification_date";
    public static final String COLUMN_TOTAL_STOPS = "total_stops";
    public static final String COLUMN_ORGANIZATION = "organization";
    public static final String COLUMN_HAS_HELPER = "has_helper";
    public static final String COLUMN_IN_PROGRESS = "in_progress";
    public static final String COLUMN_VALIDATE_HOS_FROM_HELPERS_ON_START_ROUTE="validate_hos_from_helpers_on_start_route";
    public static final String COLUMN_ORIGIN_LONGITUDE = "origin_longitude";
    public static final String COLUMN_ORIGIN_LATITUDE = "origin_latitude";
    public static final String COLUMN_LAST_STOP_IS_DESTINATION = "last_stop_is_destination";
    public static final String COLUMN_ROUTE_ORIGIN = "route_origin";
    public static final String COLUMN_ROUTE_DESTINATION = "route_destination";

    /**
     * With id = true and no generated id, ORMLite expects the caller to supply this value before a
     * create.
     */
    @DatabaseField(columnName = "id", id = true)
    private Integer id;

    /**
     * canBeNull = false makes the database reject a row whose date is null; the same holds for key
     * below.
     */
    @DatabaseField(columnName = "ROUTEDATE", canBeNull = false)
    private Date date;

    @DatabaseField(columnName = "AKEY", canBeNull = false)
    private String key;

    @DatabaseField(columnName = "description")
    private String description;

    /**
     * foreignAutoRefresh = false means a loaded route carries a Location holding only its id;
     * other Location fields stay unset until it is refreshed through its own DAO. The destination
     * field behaves the same way.
     */
    @DatabaseField(columnName = "origin_location_id", foreign = true, foreignAutoRefresh = false)
    private Location origin;

    @DatabaseField(columnName = "destination_location_id", foreign = true, foreignAutoRefresh = false)
    private Location destination;

    @DatabaseField(columnName = "plannedArrival")
    private Date plannedArrival;

    @DatabaseField(columnName = "plannedDeparture")
    private Date plannedDeparture;

    @DatabaseField(columnName = "actualArrival")
    private Date actualArrival;

    @DatabaseField(columnName = "actualDeparture")
    private Date actualDeparture;

    @DatabaseField(columnName = "plannedComplete")
    private Date plannedComplete;

    @DatabaseField(columnName = "actualComplete")
    private Date actualComplete;

    @DatabaseField(columnName = "plannedStart")
    private Date plannedStart;

    @DatabaseField(columnName = "actualStart")
    private Date actualStart;

    @DatabaseField(columnName = "actual_distance")
    private Double plannedDistance;

    @DatabaseField(columnName = "total_stops")
    private Integer totalStops;

    /**
     * Not eager, so ORMLite queries the stop table each time the collection is iterated, which
     * needs the connection source to still be open.
     */
    @ForeignCollectionField(eager = false)
    private Collection<Stop> stops;

    @ForeignCollectionField(eager = false)
    private Collection<RouteEquipmentAssignment> equipmentAssignments;

    /**
     * Has no annotation, so it is never written to or read from the database and stays null unless
     * setDriverAssignments is called; the same applies to helperAssignments.
     */
    private Collection<RouteDriverAssignment> driverAssignments;

    private Collection<RouteHelperAssignment> helperAssignments;

    /**
     * foreignFieldName = "entity" ties this collection to RouteUDF.entity, so only UDF rows whose
     * entity column holds this route's id are returned.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "entity")
    private Collection<RouteUDF> udfs;

    @DatabaseField(columnName = "last_modification_date")
    private Date lastModificationDate;

    /**
     * Unlike origin and destination, foreignAutoRefresh = true makes ORMLite load the full
     * Organization whenever a route is read, at the cost of an extra query per route.
     */
    @DatabaseField(columnName = "organization", foreign = true, foreignAutoRefresh = true)
    private Organization organization;

    @DatabaseField(columnName = "has_helper")
    private Boolean hasHelper;

    @DatabaseField(columnName = "origin_longitude")
    private Float origLongitude;

    @DatabaseField(columnName = "origin_latitude")
    private Float origLatitude;

    /**
     * defaultValue "0" gives the column a default of 0 in the schema ORMLite creates, while the
     * Java field itself still starts as null.
     */
    @DatabaseField(columnName = "last_stop_is_destination", defaultValue = "0")
    private Boolean lastStopIsDestination;

    /**
     * The transient keyword only affects Java-level serialization; the annotation still makes
     * ORMLite map the column. A freshly constructed Route counts as in progress until
     * setInProgress changes it.
     */
    @DatabaseField(columnName = "in_progress")
    private transient Boolean inProgress = true;

    /**
     * Starts as false, so helper hours-of-service validation is off unless the stored column or a
     * setter turns it on.
     */
    @DatabaseField(columnName = "validate_hos_from_helpers_on_start_route")
    private transient Boolean validateHOSFromHelpersOnStartRoute = false;

    public Route() {
    }

    /**
     * Builds a route that carries only its id, with every other field left at its default.
     */
    public Route(final Integer routeId) {
        setId(routeId);
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Location getOrigin() {
        return origin;
    }

    public void setOrigin(final Location origin) {
        this.origin = origin;
    }

    public Location getDestination() {
        return destination;
    }

    public void setDestination(final Location destination) {
        this.destination = destination;
    }

    public Boolean getLastStopIsDestination() {
        return lastStopIsDestination;
    }

    public void setLastStopIsDestination(final Boolean lastStopIsDestination) {
        this.lastStopIsDestination = lastStopIsDestination;
    }

    public Collection<Stop> getStops() {
        return stops;
    }

    public void setStops(final Collection<Stop> stops) {
        this.stops = stops;
    }

    public Date getPlannedArrival() {
        return plannedArrival;
    }

    public void setPlannedArrival(final Date plannedArrival) {
        this.plannedArrival = plannedArrival;
    }

    public Date getPlannedDeparture() {
        return plannedDeparture;
    }

    public void setPlannedDeparture(final Date plannedDeparture) {
        this.plannedDeparture = plannedDeparture;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public Date getActualArrival() {
        return actualArrival;
    }

    public void setActualArrival(final Date actualArrival) {
        this.actualArrival = actualArrival;
    }

    public Date getActualDeparture() {
        return actualDeparture;
    }

    public void setActualDeparture(final Date actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    public Date getPlannedComplete() {
        return plannedComplete;
    }

    public void setPlannedComplete(final Date plannedComplete) {
        this.plannedComplete = plannedComplete;
    }

    public Date getActualComplete() {
        return actualComplete;
    }

    public void setActualComplete(final Date actualComplete) {
        this.actualComplete = actualComplete;
    }

    public Date getPlannedStart() {
        return plannedStart;
    }

    public void setPlannedStart(final Date plannedStart) {
        this.plannedStart = plannedStart;
    }

    public Date getActualStart() {
        return actualStart;
    }

    public void setActualStart(final Date actualStart) {
        this.actualStart = actualStart;
    }

    public Double getPlannedDistance() {
        return plannedDistance;
    }

    public void setPlannedDistance(final Double plannedDistance) {
        this.plannedDistance = plannedDistance;
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public Collection<RouteDriverAssignment> getDriverAssignments() {
        return driverAssignments;
    }

    public void setDriverAssignments(
            final Collection<RouteDriverAssignment> driverAssignments) {
        this.driverAssignments = driverAssignments;
    }

    public Collection<RouteEquipmentAssignment> getEquipmentAssignments() {
        return equipmentAssignments;
    }

    public void setEquipmentAssignments(
            final Collection<RouteEquipmentAssignment> equipmentAssignments) {
        this.equipmentAssignments = equipmentAssignments;
    }

    /**
     * Started means only that actualStart is set; planned dates play no part in any of these
     * checks.
     */
    public Boolean isStarted() {
        return actualStart != null;
    }

    /**
     * Requires actualStart as well as actualDeparture, so a route with a departure but no start
     * time reports false.
     */
    public Boolean isDepartedOrigin() {
        return actualStart != null && actualDeparture != null;
    }

    /**
     * Cumulative with the checks above: with actualStart and actualDeparture set but actualArrival
     * null, isStarted and isDepartedOrigin return true and this returns false.
     */
    public Boolean isArrivedOrigin() {
        return actualStart != null && actualDeparture != null
                && actualArrival != null;
    }

    /**
     * True only when all four actual timestamps are set; setting actualComplete alone still gives
     * false.
     */
    public Boolean isCompleted() {
        return actualStart != null && actualDeparture != null
                && actualArrival != null && actualComplete != null;
    }

    public Integer getTotalStops() {
        return totalStops;
    }

    public void setTotalStops(Integer totalStops) {
        this.totalStops = totalStops;
    }

    public Collection<RouteUDF> getUdfs() {
        // Returns an empty list when the collection was never loaded or set, so callers can
        // iterate without a null check; that empty list cannot be modified, so adding to it
        // throws.
        return (udfs == null) ? Collections.<RouteUDF>emptyList() : udfs;
    }

    public void setUdfs(Collection<RouteUDF> udfs) {
        this.udfs = udfs;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(final Organization organization) {
        this.organization = organization;
    }

    public Boolean getHasHelper() {
        return hasHelper;
    }

    public void setHasHelper(final Boolean hasHelper) {
        this.hasHelper = hasHelper;
    }

    /**
     * Creates a new Route holding only this route's id, with inProgress true and the helper
     * validation flag false from the field defaults; nothing else is copied.
     */
    public Route getRequestRoute() {
        Route requestRoute = new Route();
        requestRoute.setId(getId());
        return requestRoute;
    }

    public Float getOrigLatitude() {
        return origLatitude;
    }

    public void setOrigLatitude(final Float origLatitude) {
        this.origLatitude = origLatitude;
    }

    public Float getOrigLongitude() {
        return origLongitude;
    }

    public void setOrigLongitude(final Float origLongitude) {
        this.origLongitude = origLongitude;
    }

    /**
     * Returns the boxed value as stored, so it is null if null was set or read from the column.
     */
    public Boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(Boolean inProgress) {
        this.inProgress = inProgress;
    }

    public Collection<RouteHelperAssignment> getHelperAssignments() {
        return helperAssignments;
    }

    public void setHelperAssignments(Collection<RouteHelperAssignment> helperAssignments) {
        this.helperAssignments = helperAssignments;
    }

    public Boolean getValidateHOSFromHelpersOnStartRoute() {
        return validateHOSFromHelpersOnStartRoute;
    }

    public void setValidateHOSFromHelpersOnStartRoute(
            Boolean validateHOSFromHelpersOnStartRoute) {
        this.validateHOSFromHelpersOnStartRoute = validateHOSFromHelpersOnStartRoute;
    }

    @Override
    public String toString() {
        // Prints the raw udfs field, so an unloaded collection shows as null here even though
        // getUdfs returns an empty list; helper assignments and the validation flag are left out.
        return "Route:" +
                "\nid: " + id +
                "\ndate: " + date +
                "\nkey: '" + key + '\'' +
                "\ndescription: '" + description + '\'' +
                "\norigin: " + origin +
                "\ndestination: " + destination +
                "\nlastStopIsDestination: " + lastStopIsDestination +
                "\nudfs: " + udfs +
                "\nplannedArrival: " + plannedArrival +
                "\nplannedDeparture: " + plannedDeparture +
                "\nactualArrival: " + actualArrival +
                "\nactualDeparture: " + actualDeparture +
                "\nplannedComplete: " + plannedComplete +
                "\nactualComplete: " + actualComplete +
                "\nplannedStart: " + plannedStart +
                "\nactualStart: " + actualStart +
                "\nplannedDistance: " + plannedDistance +
                "\nequipmentAssignments: " + equipmentAssignments +
                "\ntotalStops: " + totalStops +
                "\norganization: " + organization +
                "\nhasHelper: " + hasHelper +
                "\norigLatitude: " + origLatitude +
                "\norigLongitude: " + origLongitude +
                "\ninProgress: " + inProgress +
                "\ndriverAssignments: " + driverAssignments ;
    }
}
