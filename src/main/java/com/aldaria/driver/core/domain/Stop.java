/*
 * Maps one route stop to a database table through ORMLite annotations and carries its planned,
 * projected and actual times, its arrival and service GPS readings, and links to its route,
 * location, stop type, cancel and undeliverable codes, redelivery stops, orders and user defined
 * fields. Most members are plain accessors. The rest derive state from them: the two codes decide
 * canceled, returned and redelivered, the bulk-arrive flag and group decide arrive-all, and a
 * missing location is replaced by a labelled placeholder. Equality and hashing rest on the key
 * alone, and clone deep-copies the orders.
 */
package com.aldaria.driver.core.domain;

import com.aldaria.driver.core.i18n.I18N;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * A class of persistence data about a stop
 */
@DatabaseTable
public class Stop extends AbstractDelivery implements Serializable, Cloneable {

    /**
     * Column names used by the field annotations below. Renaming one changes the mapped table
     * column, so existing tables and any code that refers to the constant must agree with it.
     */
    public static final String COLUMN_KEY = "AKEY";
    public static final String COLUMN_ROUTE_ID = "ROUTEID";
    public static final String COLUMN_LOCATION_ID = "LOCATIONID";
    public static final String COLUMN_PLANNED_SEQUENCE_NUM = "plannedSequenceNum";
    public static final String COLUMN_ACTUAL_SEQUENCE_NUM = "actualSequenceNum";
    public static final String COLUMN_STOP_TYPE_ID = "STOPTYPEID";
    /**
     * The plannedArrival, plannedService and actualService fields give no columnName, so ORMLite
     * names their columns after the fields. These constants spell the same names and so still
     * identify those columns.
     */
    public static final String COLUMN_PLANNED_ARRIVE = "plannedArrival";
    public static final String COLUMN_ACTUAL_ARRIVAL = "actualArrival";
    public static final String COLUMN_PLANNED_SERVICE = "plannedService";
    public static final String COLUMN_ACTUAL_SERVICE = "actualService";
    public static final String COLUMN_PLANNED_DEPARTURE = "plannedDeparture";
    public static final String COLUMN_ACTUAL_DEPARTURE = "actualDeparture";
    public static final String COLUMN_STOP_INSTRUCTIONS = "STOPINSTRUCTIONS";
    public static final String COLUMN_BULKARRIVE_GROUP = "bulkArriveGroup";
    public static final String COLUMN_CANCEL_CODE_ID = "CANCELCODEID";
    public static final String COLUMN_UNDELIVERABLE_CODE_ID = "UNDELIVERABLECODEID";
    public static final String COLUMN_REDELIVERY_STOP_ID = "REDELIVERYSTOPID";
    public static final String COLUMN_PARENT_REDELIVERY_STOP_ID = "parentRedeliveryStopID";
    public static final String COLUMN_PROJECTED_DEPARTURE = "projected_departure";

    public static final String COLUMN_ACTUAL_CANCEL = "actualCancel";

    public static final String COLUMN_BULK_ARRIVE = "bulkArrive";
    /**
     * Fixes the Java serialization form; changing it makes stops serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 4114590007228625052L;
    /**
     * The key is the stop's identity for equals, hashCode and getIdentifier, and is kept apart
     * from the inherited id that getRequestStop also copies.
     */
    @DatabaseField(columnName = COLUMN_KEY)
    private String key;
    /**
     * Not auto-refreshed, so a loaded stop holds a Route with only its id set until that route is
     * refreshed or queried on its own.
     */
    @DatabaseField(columnName = COLUMN_ROUTE_ID, foreign = true, foreignAutoRefresh = false)
    private Route route;
    /**
     * Lazy ORMLite collection: orders are read from the database when the collection is iterated,
     * not when the stop itself is loaded.
     */
    @ForeignCollectionField(eager = false)
    private Collection<Order> orders;
    /**
     * Auto-refreshed, so the location is fully loaded together with the stop; getLocation(I18N)
     * covers the case where it is null.
     */
    @DatabaseField(columnName = COLUMN_LOCATION_ID, foreign = true, foreignAutoRefresh = true)
    private Location location;
    @DatabaseField(columnName = COLUMN_PLANNED_SEQUENCE_NUM)
    private Integer plannedSequenceNum;
    @DatabaseField(columnName = COLUMN_ACTUAL_SEQUENCE_NUM)
    private Integer actualSequenceNum;
    /**
     * Also auto-refreshed. getActualStopType calls through this field and its type, so the
     * placeholder location needs both to be set.
     */
    @DatabaseField(columnName = COLUMN_STOP_TYPE_ID, foreign = true, foreignAutoRefresh = true)
    private StopType stopType;
    @DatabaseField
	private Date plannedArrival;
    @DatabaseField
	private Date projectedArrival;
    @DatabaseField(columnName = COLUMN_ACTUAL_ARRIVAL)
	private Date actualArrival;
    @DatabaseField(columnName = COLUMN_ACTUAL_CANCEL)
	private Date actualCancel;
    @DatabaseField
	private Date plannedService;
    @DatabaseField
	private Date actualService;
    @DatabaseField(columnName = COLUMN_PROJECTED_DEPARTURE)
    private Date projectedDeparture;
    @DatabaseField(columnName = COLUMN_PLANNED_DEPARTURE)
	private Date plannedDeparture;
    @DatabaseField(columnName = COLUMN_ACTUAL_DEPARTURE)
	private Date actualDeparture;
    @DatabaseField(columnName = COLUMN_STOP_INSTRUCTIONS)
	private String instructions;
    @DatabaseField(columnName = COLUMN_BULKARRIVE_GROUP)
	private Integer bulkArriveGroup;
    /**
     * Stored through ORMLite, but transient keeps it out of Java serialization, so a deserialized
     * stop reads false here whatever it held before.
     */
    @DatabaseField(columnName = COLUMN_BULK_ARRIVE)
    private transient boolean bulkArrive = false;
    /**
     * The cancel and undeliverable codes and both redelivery links load with only their ids.
     * isCanceled, isReturned and isRedelivered test only whether these references are null, so
     * they work without a refresh.
     */
    @DatabaseField(columnName = COLUMN_CANCEL_CODE_ID, foreign = true, foreignAutoRefresh = false)
	private CancelCode cancelCode;
    @DatabaseField(columnName = COLUMN_UNDELIVERABLE_CODE_ID, foreign = true, foreignAutoRefresh = false)
	private UndeliverableCode undeliverableCode;
    /**
     * Points forward to the stop that replaces this one, while parentRedeliveryStop points back;
     * each setter sets only its own side.
     */
    @DatabaseField(columnName = COLUMN_REDELIVERY_STOP_ID, foreign = true, foreignAutoRefresh = false)
	private Stop redeliveryStop;
    @DatabaseField(columnName = COLUMN_PARENT_REDELIVERY_STOP_ID, foreign = true, foreignAutoRefresh = false)
	private Stop parentRedeliveryStop;
    /**
     * Arrival and service readings are kept apart from the stop's own latitude and longitude
     * below, which are the only coordinates hasCoordinates checks.
     */
    @DatabaseField
	private Float arrivalLatitude;
    @DatabaseField
	private Float arrivalLongitude;
    @DatabaseField(dataType = DataType.ENUM_STRING)
	private MobileGPSProvider arrivalMobileGpsProvider;
    @DatabaseField
	private Integer arrivalAccuracyMeters;
    @DatabaseField
	private Boolean arrivedInTimeWindow;
    @DatabaseField
	private Float serviceLatitude;
    @DatabaseField
	private Integer serviceAccuracyMeters;
    @DatabaseField(dataType = DataType.ENUM_STRING)
	private MobileGPSProvider serviceMobileGPSProvider;
    @DatabaseField
	private Float serviceLongitude;
    @DatabaseField
	private Float latitude;
    @DatabaseField
	private Float longitude;

    /**
     * Loaded eagerly with the stop; foreignFieldName names StopUDF.entity as the field that refers
     * back to this stop.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "entity")
	private Collection<StopUDF> udfs;

    /**
     * Carries no annotation and is transient, so it is neither stored nor serialized. Field
     * initializers do not run on Java deserialization, so a deserialized stop reads false here.
     */
    private transient boolean checked = true;

    /**
     * Carries no annotation, so ORMLite neither stores nor loads it; it is filled only through
     * setStopEtaListeners and is null until then.
     */
    private Collection<ETAStop> stopEtaListeners;

    public Integer getActualSequenceNum() {
        return actualSequenceNum;
    }

    public void setActualSequenceNum(Integer actualSequenceNum) {
        this.actualSequenceNum = actualSequenceNum;
    }

    public Float getArrivalLatitude() {
        return arrivalLatitude;
    }

    public void setArrivalLatitude(Float arrivalLatitude) {
        this.arrivalLatitude = arrivalLatitude;
    }

    public Float getArrivalLongitude() {
        return arrivalLongitude;
    }

    public void setArrivalLongitude(Float arrivalLongitude) {
        this.arrivalLongitude = arrivalLongitude;
    }

    public MobileGPSProvider getArrivalMobileGpsProvider() {
        return arrivalMobileGpsProvider;
    }

    public void setArrivalMobileGpsProvider(MobileGPSProvider arrivalMobileGpsProvider) {
        this.arrivalMobileGpsProvider = arrivalMobileGpsProvider;
    }

    public Integer getArrivalAccuracyMeters() {
        return arrivalAccuracyMeters;
    }

    public void setArrivalAccuracyMeters(Integer arrivalAccuracyMeters) {
        this.arrivalAccuracyMeters = arrivalAccuracyMeters;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    /**
     * Never returns null. Without a stored location it builds a new placeholder on each call, with
     * id -1 so isDefaultLocation can tell it apart from a real location.
     */
    public Location getLocation(I18N i18N) {
        return location == null ? getStopTypeDescription(i18N) : location;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Integer getPlannedSequenceNum() {
        return plannedSequenceNum;
    }

    public void setPlannedSequenceNum(Integer plannedSequenceNum) {
        this.plannedSequenceNum = plannedSequenceNum;
    }

    public StopType getStopType() {
        return stopType;
    }

    public void setStopType(StopType stopType) {
        this.stopType = stopType;
    }

    public Date getPlannedArrival() {
        return plannedArrival;
    }

    public void setPlannedArrival(Date plannedArrival) {
        this.plannedArrival = plannedArrival;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Date getProjectedArrival() {
        return projectedArrival;
    }

    public void setProjectedArrival(Date projectedArrival) {
        this.projectedArrival = projectedArrival;
    }

    public Date getActualArrival() {
        return actualArrival;
    }

    public void setActualArrival(Date actualArrival) {
        this.actualArrival = actualArrival;
    }

    public Date getPlannedService() {
        return plannedService;
    }

    public void setPlannedService(Date plannedService) {
        this.plannedService = plannedService;
    }

    public Date getActualService() {
        return actualService;
    }

    public void setActualService(Date actualService) {
        this.actualService = actualService;
    }

    public Date getPlannedDeparture() {
        return plannedDeparture;
    }

    public void setPlannedDeparture(Date plannedDeparture) {
        this.plannedDeparture = plannedDeparture;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public Integer getBulkArriveGroup() {
        return bulkArriveGroup;
    }

    public void setBulkArriveGroup(Integer bulkArriveGroup) {
        this.bulkArriveGroup = bulkArriveGroup;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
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

    public Stop getRedeliveryStop() {
        return redeliveryStop;
    }

    /**
     * Sets redelivery stop value
     */
    public void setRedeliveryStop(Stop redeliveryStop) {
        this.redeliveryStop = redeliveryStop;
    }

    /**
     * Returns an immutable empty set in place of null, so callers can iterate without a check but
     * cannot add to the result in that case.
     */
    public Collection<Order> getOrders() {
        return orders == null ? Collections.<Order>emptySet() : orders;
    }

    public void setOrders(Collection<Order> orders) {
        this.orders = orders;
    }

    public Date getActualDeparture() {
        return actualDeparture;
    }

    public void setActualDeparture(Date actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    /**
     * Checks if a stop is returned.
     *
     * @return true if a stop is returned (undeliverable and redelivery stop is null)
     */
    public boolean isReturned() {
        // Returned and redelivered split undeliverable stops by whether a redelivery stop is
        // linked, so at most one of them is true, and both are false when there is no
        // undeliverable code.
        return isUndeliverable() && redeliveryStop == null;
    }

    /**
     * Checks if a stop is redelivered
     *
     * @return true if a stop is undeliverable and redelivery stop is not null, otherwise false
     */
    public boolean isRedelivered() {
        return isUndeliverable() && redeliveryStop != null;
    }

    /**
     * Depends only on the cancel code; the actualCancel time is not consulted.
     */
    public boolean isCanceled() {
        return cancelCode != null;
    }

    /**
     * Checks if a stop is undeliverable
     *
     * @return true if a stop is undeliverable (undeliverableCode != null)
     */
    private boolean isUndeliverable() {
        return undeliverableCode != null;
    }

    public Stop getParentRedeliveryStop() {
        return parentRedeliveryStop;
    }

    public void setParentRedeliveryStop(Stop parentRedeliveryStop) {
        this.parentRedeliveryStop = parentRedeliveryStop;
    }

    public Boolean getArrivedInTimeWindow() {
        return arrivedInTimeWindow;
    }

    public void setArrivedInTimeWindow(Boolean arrivedInTimeWindow) {
        this.arrivedInTimeWindow = arrivedInTimeWindow;
    }

    public Float getServiceLatitude() {
        return serviceLatitude;
    }

    public void setServiceLatitude(Float serviceLatitude) {
        this.serviceLatitude = serviceLatitude;
    }

    public Integer getServiceAccuracyMeters() {
        return serviceAccuracyMeters;
    }

    public void setServiceAccuracyMeters(Integer serviceAccuracyMeters) {
        this.serviceAccuracyMeters = serviceAccuracyMeters;
    }

    public Date getProjectedDeparture() {
        return projectedDeparture;
    }

    public void setProjectedDeparture(Date projectedDeparture) {
        this.projectedDeparture = projectedDeparture;
    }

    public MobileGPSProvider getServiceMobileGPSProvider() {
        return serviceMobileGPSProvider;
    }

    public void setServiceMobileGPSProvider(MobileGPSProvider serviceMobileGPSProvider) {
        this.serviceMobileGPSProvider = serviceMobileGPSProvider;
    }

    public Float getServiceLongitude() {
        return serviceLongitude;
    }

    public void setServiceLongitude(Float serviceLongitude) {
        this.serviceLongitude = serviceLongitude;
    }

    public boolean isBulkArrive() {
        return bulkArrive;
    }

    public void setBulkArrive(boolean isBulkArrive) {
        this.bulkArrive = isBulkArrive;
    }

    /**
     * Like getOrders, replaces null with an immutable empty list.
     */
    public Collection<StopUDF> getUdfs() {
        return udfs == null ? Collections.<StopUDF>emptyList() : udfs;
    }

    /**
     * Example: a stop of type PAID_BREAK with no location gets the description
     * i18N.get("stop.type") + " " + i18N.get("stop.type.paid.break"), the id -1 and the enabled
     * flag set.
     */
    private Location getStopTypeDescription(I18N i18N) {
        Location result = new Location();
        result.setId(-1);
        result.setDescription(i18N.get("stop.type") + " " + i18N.get(getActualStopType()));
        result.setEnabled(true);
        return result;
    }

    /**
     * Maps the type's toString text to a message key. Any name not listed gives an empty key.
     */
    private String getActualStopType() {
        String result;

        switch (getStopType().getType().toString()) {
            case "NONE":
                result = "stop.type.none";
                break;
            case "STOP":
                result = "stop.type.stop";
                break;
            case "PAID_BREAK":
                result = "stop.type.paid.break";
                break;
            case "UNPAID_BREAK":
                result = "stop.type.unpaid.break";
                break;
            case "PAID_WAIT":
                result = "stop.type.paid.wait";
                break;
            case "UNPAID_WAIT":
                result = "stop.type.unpaid.wait";
                break;
            case "PAID_OVERNIGHT":
                result = "stop.type.paid.overnight";
                break;
            case "UNPAID_OVERNIGHT":
                result = "stop.type.unpaid.overnight";
                break;
            case "DEPOT":
                result = "stop.type.depot";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Check if a given location was used by default.
     *
     * @param location is a location for checking.
     * @return true if is the default location, otherwise false.
     */
    public boolean isDefaultLocation(Location location) {
        // Matches the -1 id given by getStopTypeDescription. The location and its id must be
        // non-null, because the id is unboxed with intValue.
        return location.getId().intValue() == -1;
    }

    public void setUdfs(Collection<StopUDF> udfs) {
        this.udfs = udfs;
    }

    /**
     * Clears the group only when the bulk-arrive flag is set, after which isArriveAll returns
     * false; the flag itself stays set.
     */
    public void removeFromBullArriveGroupIfItsBulkArrive() {
        if (isBulkArrive()) {
            setBulkArriveGroup(null);
        }
    }

    public boolean hasCoordinates() {
        return longitude != null && latitude != null;
    }

    /**
     * True only when the bulk-arrive flag is set and a group number is assigned.
     */
    public boolean isArriveAll() {
        return isBulkArrive() && getBulkArriveGroup() != null;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Date getActualCancel() {
        return actualCancel;
    }

    public void setActualCancel(Date actualCancel) {
        this.actualCancel = actualCancel;
    }

    public Collection<ETAStop> getStopEtaListeners() {
        return stopEtaListeners;
    }

    public void setStopEtaListeners(Collection<ETAStop> stopEtaListeners) {
        this.stopEtaListeners = stopEtaListeners;
    }

    /**
     * The copy comes from super.clone, and only its orders are then replaced with cloned ones. The
     * other reference fields, such as route, location and UDFs, are left as super.clone set them.
     */
    @Override
    public Stop clone() throws CloneNotSupportedException {
        Stop stopCloned = (Stop) super.clone();

        stopCloned.setOrders(cloneOrders());

        return stopCloned;
    }

    /**
     * Creates a deep copy of stop orders.
     *
     * @return a new collection with cloned orders.
     * @throws CloneNotSupportedException
     */
    protected Collection<Order> cloneOrders() throws CloneNotSupportedException {
        // Each order is copied with Order.clone into a new ArrayList, so the clone's orders are no
        // longer a database-backed collection. If orders is still the lazy collection, iterating
        // it here reads the orders from the database. With no orders the result is an immutable
        // empty list.
        Collection<Order> ordersToClone = getOrders();
        Collection<Order> ordersCloned;

        if (ordersToClone != null && !ordersToClone.isEmpty()) {

            ordersCloned = new ArrayList<Order>();
            for (Order order : ordersToClone) {
                ordersCloned.add(order.clone());
            }

        } else {
            ordersCloned = Collections.emptyList();
        }

        return ordersCloned;
    }

    /**
     * Lists the stop's fields for logging, leaving out actualSequenceNum, projectedDeparture,
     * stopEtaListeners and the inherited fields. Appending orders, route and the linked stops
     * calls their own toString.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Stop --->");
        builder.append("key:'").append(key);
        builder.append("', route:").append(route);
        builder.append(", orders:").append(orders);
        builder.append(", location:").append(location);
        builder.append(", plannedSequenceNum:").append(plannedSequenceNum);
        builder.append(", stopType:").append(stopType);
        builder.append(", plannedArrival:").append(plannedArrival);
        builder.append(", projectedArrival:").append(projectedArrival);
        builder.append(", actualArrival:").append(actualArrival);
        builder.append(", plannedService:").append(plannedService);
        builder.append(", actualService:").append(actualService);
        builder.append(", actualCancel:").append(actualCancel);
        builder.append(", plannedDeparture:").append(plannedDeparture);
        builder.append(", actualDeparture:").append(actualDeparture);
        builder.append(", instructions:'").append(instructions);
        builder.append("', bulkArriveGroup:").append(bulkArriveGroup);
        builder.append(", cancelCode:").append(cancelCode);
        builder.append(", undeliverableCode:").append(undeliverableCode);
        builder.append(", redeliveryStop:").append(redeliveryStop);
        builder.append(", parentRedeliveryStop:").append(parentRedeliveryStop);
        builder.append(", arrivalLatitude:").append(arrivalLatitude);
        builder.append(", arrivalLongitude:").append(arrivalLongitude);
        builder.append(", arrivalMobileGpsProvider:").append(arrivalMobileGpsProvider);
        builder.append(", arrivalAccuracyMeters:").append(arrivalAccuracyMeters);
        builder.append(", arrivedInTimeWindow:").append(arrivedInTimeWindow);
        builder.append(", serviceLatitude:").append(serviceLatitude);
        builder.append(", serviceAccuracyMeters:").append(serviceAccuracyMeters);
        builder.append(", serviceMobileGPSProvider:").append(serviceMobileGPSProvider);
        builder.append(", serviceLongitude:").append(serviceLongitude);
        builder.append(", latitude:").append(latitude);
        builder.append(", longitude:").append(longitude);
        builder.append(", bulkArrive:").append(bulkArrive);
        builder.append(", udfs:").append(udfs);
        builder.append(", checked:").append(checked);

        return builder.toString();
    }

    /**
     * Two stops are equal when they are the same object, or when the other is a Stop with a
     * non-null key equal to this key. An instance of any Stop subclass can match.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;

        if (object != null) {
            if (this == object) {
                result = true;

            } else if (object instanceof Stop) {
                Stop stop = (Stop) object;

                if (stop.getKey() != null) {
                    result = this.getKey().equals(stop.getKey());
                }
            }
        }

        return result;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int hashCode() {
        // Hashes the key, consistent with equals. The key must be set before the stop is hashed or
        // put in a hash-based collection.
        return getKey().hashCode();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getIdentifier() {
        return getKey();
    }

    /**
     * Builds a new stop carrying only the inherited id and the key; every other field keeps its
     * default, and checked starts true.
     */
    public Stop getRequestStop() {
        Stop result = new Stop();

        result.setId(getId());
        result.setKey(getKey());

        return result;
    }

}
