/*
 * Holds the driver app's settings as one database row: GPS sampling, chat and stop sync timing,
 * delivery rules (mandatory reasons, signature, allowed over/short/damaged quantities), route
 * listing, checkpoints and hours-of-service behaviour. Fields are written through plain setters
 * and read through getters. Many Boolean getters, and the detail level getter, replace a null
 * field with FALSE or STOP so callers can unbox without checks, while the other getters return the
 * raw value, which may be null. getDefaultConfiguration builds an unsaved instance with explicit
 * values for most settings.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Configuration {

	/**
	 * Default values used only by getDefaultConfiguration; the GPS interval is in seconds,
	 * matching the note on setGpsPingInterval.
	 */
	public static final int DEFAULT_GPS_INTERVAL_SECONDS = 0;
	public static final int DEFAULT_DISTANCE_METERS_TO_GET_POSITION = 0;
	public static final int DEFAULT_ACCURACY_METERS_TO_IGNORE_POSITION  = 0;
	/**
	 * Gives a newly built default configuration a five-minute chat sync period;
	 * getMinutesToSyncChatMessages itself has no fallback.
	 */
	public static final int DEFAULT_MINUTES_TO_SYNC_CHAT_MESSAGES  = 5;
	/**
	 * Column names are public so queries can use the same names the annotations declare.
	 */
	public static final String COLUMN_ROUTE_LIST_CRITERIA = "route_list_criteria";
	public static final String COLUMN_ROUTE_PREVIEW = "routePreview";
	
	/**
	 * id=true makes this a supplied, not generated, key, so a caller must set it before creating
	 * the row.
	 */
	@DatabaseField(id=true)
	private Integer id;
	/**
	 * The column is created with database default 0; isRoutePreview returns the Boolean as is, so
	 * an unset in-memory value reads as null.
	 */
	@DatabaseField(defaultValue="0",columnName=COLUMN_ROUTE_PREVIEW)
    private transient Boolean routePreview;
	/**
	 * The column is NOT NULL with default 0, yet a fresh object still holds null here and
	 * getStartHosOnStartRoute does not substitute FALSE.
	 */
	@DatabaseField(canBeNull=false,defaultValue="0")
	private Boolean startHosOnStartRoute;
	@DatabaseField(canBeNull=false,defaultValue="0")
	private Boolean finishHosOnCompleteRoute;
	@DatabaseField
	private Integer minutesToSyncChatMessages;
	@DatabaseField
	private String monetarySymbol;
	@DatabaseField
	private Integer gpsPingInterval;
	@DatabaseField
	private Boolean keepGpsAlive;
	@DatabaseField
	private Integer accuracyMetersToIgnorePosition;
	@DatabaseField
	private Integer distanceMetersToGetPosition;
	@DatabaseField
	private Boolean driverMustDoStartService;
	@DatabaseField
	private Integer minutesToMobileSyncStops;
	
	@DatabaseField
	private Boolean confirmDeliveriesBeforeDepart;
	
	/**
	 * Stored as the constant's name, so renaming a DetailLevel constant would make existing rows
	 * unreadable.
	 */
	@DatabaseField(dataType=DataType.ENUM_STRING)
	private DetailLevel detailLevel;
	
	@DatabaseField
	private Boolean mandatoryReasonForDelivery;
	
	@DatabaseField
	private Boolean mandatoryReasonForOver;
	
	@DatabaseField
	private Boolean mandatoryReasonForShort;
	@DatabaseField
	private Boolean mandatorySignature;
	@DatabaseField
	private Boolean mandatoryReasonForPickup;
	@DatabaseField
	private Boolean mandatoryReasonForDamaged;
	
	@DatabaseField
	private Boolean allowOver;
	
	@DatabaseField
	private Boolean allowShort;
	
	@DatabaseField
	private Boolean allowDamaged;	
	@DatabaseField
	private Boolean pushNotificationEnabled;
	
	/**
	 * Stored by name in route_list_criteria; the default configuration leaves it null, so readers
	 * must handle a missing criterion.
	 */
	@DatabaseField(columnName = COLUMN_ROUTE_LIST_CRITERIA, dataType = DataType.ENUM_STRING)
	private RouteListCriteria routeListCriteria;
	
	@DatabaseField(dataType = DataType.ENUM_STRING)
	private CheckpointVisibility checkpointVisibility;
	
	@DatabaseField
	private Boolean checkpointEnabled;
	@DatabaseField
	private Boolean askEndJourneyInCompleteRoute;
	@DatabaseField
	private Integer routeStartAskDelayGreaterThan;
	@DatabaseField
	private Integer routeEndAskDelayGreaterThan;
	@DatabaseField
	private Integer stopAskDelayGreaterThan;
	@DatabaseField(defaultValue="0")
	private Boolean interfaceBuilderEnabled;
	
	/**
	 * As a foreign field only the referenced row's id is stored; without auto refresh a loaded
	 * object carries little more than that id.
	 */
	@DatabaseField(foreign = true)
	private HoursOfServiceType defaultHoursOfServiceType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMonetarySymbol() {
		return monetarySymbol;
	}

	public void setMonetarySymbol(String monetarySymbol) {
		this.monetarySymbol = monetarySymbol;
	}

	/**
	 * this value is in seconds
	 */
	public Integer getGpsPingInterval() {
		return gpsPingInterval;
	}

	/**
	 * this value is in seconds
	 */
	public void setGpsPingInterval(Integer gpsPingInterval) {
		this.gpsPingInterval = gpsPingInterval;
	}

	public Boolean getKeepGpsAlive() {
		return keepGpsAlive;
	}

	public void setKeepGpsAlive(Boolean keepGpsAlive) {
		this.keepGpsAlive = keepGpsAlive;
	}

	public Integer getAccuracyMetersToIgnorePosition() {
		return accuracyMetersToIgnorePosition;
	}

	public void setAccuracyMetersToIgnorePosition(
			Integer accuracyMetersToIgnorePosition) {
		this.accuracyMetersToIgnorePosition = accuracyMetersToIgnorePosition;
	}

	public Integer getDistanceMetersToGetPosition() {
		return distanceMetersToGetPosition;
	}

	public void setDistanceMetersToGetPosition(Integer distanceMetersToGetPosition) {
		this.distanceMetersToGetPosition = distanceMetersToGetPosition;
	}

	public Boolean getDriverMustDoStartService() {
		return driverMustDoStartService;
	}

	public void setDriverMustDoStartService(Boolean driverMustDoStartService) {
		this.driverMustDoStartService = driverMustDoStartService;
	}

	public Integer getMinutesToMobileSyncStops() {
		return minutesToMobileSyncStops;
	}

	public void setMinutesToMobileSyncStops(Integer minutesToMobileSyncStops) {
		this.minutesToMobileSyncStops = minutesToMobileSyncStops;
	}

	public Boolean getConfirmDeliveriesBeforeDepart() {
		// A NULL column reads as FALSE, so code can use the result in a condition without a null
		// check.
		return confirmDeliveriesBeforeDepart == null ? Boolean.FALSE : confirmDeliveriesBeforeDepart;
	}

	public void setConfirmDeliveriesBeforeDepart(
			Boolean confirmDeliveriesBeforeDepart) {
		this.confirmDeliveriesBeforeDepart = confirmDeliveriesBeforeDepart;
	}

	public DetailLevel getDetailLevel() {
		// A null level reads as STOP, the same value getDefaultConfiguration sets.
		return detailLevel == null ? DetailLevel.STOP : detailLevel;
	}

	public void setDetailLevel(DetailLevel detailLevel) {
		this.detailLevel = detailLevel;
	}

	public Boolean getMandatoryReasonForDelivery() {
		return mandatoryReasonForDelivery == null ? Boolean.FALSE : mandatoryReasonForDelivery;
	}

	public void setMandatoryReasonForDelivery(Boolean mandatoryReasonForDelivery) {
		this.mandatoryReasonForDelivery = mandatoryReasonForDelivery;
	}

	public Boolean getMandatoryReasonForOver() {
		return mandatoryReasonForOver == null ? Boolean.FALSE : mandatoryReasonForOver;
	}

	public void setMandatoryReasonForOver(Boolean mandatoryReasonForOver) {
		this.mandatoryReasonForOver = mandatoryReasonForOver;
	}

	public Boolean getMandatoryReasonForShort() {
		return mandatoryReasonForShort == null ? Boolean.FALSE : mandatoryReasonForShort;
	}

    /**
     * Returns the raw value, unlike the null-safe flags above.
     */
    public Boolean getStartHosOnStartRoute() {
        return startHosOnStartRoute;
    }

    public void setStartHosOnStartRoute(Boolean startHosOnStartRoute) {
        this.startHosOnStartRoute = startHosOnStartRoute;
    }

    public Boolean getFinishHosOnCompleteRoute() {
        return finishHosOnCompleteRoute;
    }

    public void setFinishHosOnCompleteRoute(Boolean finishHosOnCompleteRoute) {
        this.finishHosOnCompleteRoute = finishHosOnCompleteRoute;
    }

    public HoursOfServiceType getDefaultHoursOfServiceType() {
		return defaultHoursOfServiceType;
	}

	public void setDefaultHoursOfServiceType(
			HoursOfServiceType defaultHoursOfServiceType) {
		this.defaultHoursOfServiceType = defaultHoursOfServiceType;
	}

	public void setMandatoryReasonForShort(Boolean mandatoryReasonForShort) {
		this.mandatoryReasonForShort = mandatoryReasonForShort;
	}

	public Boolean getMandatorySignature() {
		return this.mandatorySignature == null ? Boolean.FALSE : mandatorySignature;
	}
	public void setMandatorySignature(Boolean mandatorySignature) {
		this.mandatorySignature = mandatorySignature;
	}
	public Boolean getMandatoryReasonForPickup() {
		return this.mandatoryReasonForPickup == null ? Boolean.FALSE : mandatoryReasonForPickup;
	}
	public void setMandatoryReasonForPickup(Boolean mandatoryReasonForPickup) {
		this.mandatoryReasonForPickup = mandatoryReasonForPickup;
	}
	public Boolean getMandatoryReasonForDamaged() {
		return this.mandatoryReasonForDamaged == null ? Boolean.FALSE : mandatoryReasonForDamaged;
	}
	public void setMandatoryReasonForDamaged(Boolean mandatoryReasonForDamaged) {
		this.mandatoryReasonForDamaged = mandatoryReasonForDamaged;
	}
	
	public Boolean getAllowOver() {
		return this.allowOver == null ? Boolean.FALSE : this.allowOver;
	}
	public void setAllowOver(Boolean allowOver) {
		this.allowOver = allowOver;
	}
	public Boolean getAllowShort() {
		return this.allowShort == null ? Boolean.FALSE : this.allowShort;
	}
	public void setAllowShort(Boolean allowShort) {
		this.allowShort = allowShort;
	}
	public Boolean getAllowDamaged() {
		return this.allowDamaged == null ? Boolean.FALSE : this.allowDamaged;
	}
	public void setAllowDamaged(Boolean allowDamaged) {
		this.allowDamaged = allowDamaged;
	}
	public CheckpointVisibility getCheckpointVisibility() {
		return checkpointVisibility;
	}

	public void setCheckpointVisibility(CheckpointVisibility checkpointVisibility) {
		this.checkpointVisibility = checkpointVisibility;
	}

	/**
	 * Null-safe view for decisions: unset reads as FALSE.
	 */
	public Boolean getCheckpointEnabled() {
		return checkpointEnabled == null ? Boolean.FALSE : checkpointEnabled;
	}
	/**
	 * Raw stored value, letting a caller tell "never set" (null) apart from an explicit FALSE.
	 */
	public Boolean getPersistedCheckpointEnabled() {
		return checkpointEnabled;
	}

	public void setCheckpointEnabled(Boolean checkpointEnabled) {
		this.checkpointEnabled = checkpointEnabled;
	}
	

	public Boolean getAskEndJourneyInCompleteRoute() {
		return askEndJourneyInCompleteRoute == null ? Boolean.FALSE : askEndJourneyInCompleteRoute;
	}

	public void setAskEndJourneyInCompleteRoute(
			Boolean askEndJourneyInCompleteRoute) {
		this.askEndJourneyInCompleteRoute = askEndJourneyInCompleteRoute;
	}

	/**
	 * The three ask-delay getters return raw Integers that getDefaultConfiguration never sets, so
	 * they are null on a default instance.
	 */
	public Integer getRouteStartAskDelayGreaterThan() {
		return routeStartAskDelayGreaterThan;
	}

	public void setRouteStartAskDelayGreaterThan(
			Integer routeStartAskDelayGreaterThan) {
		this.routeStartAskDelayGreaterThan = routeStartAskDelayGreaterThan;
	}

	public Integer getRouteEndAskDelayGreaterThan() {
		return routeEndAskDelayGreaterThan;
	}

	public void setRouteEndAskDelayGreaterThan(Integer routeEndAskDelayGreaterThan) {
		this.routeEndAskDelayGreaterThan = routeEndAskDelayGreaterThan;
	}

	public Integer getStopAskDelayGreaterThan() {
		return stopAskDelayGreaterThan;
	}

	public void setStopAskDelayGreaterThan(Integer stopAskDelayGreaterThan) {
		this.stopAskDelayGreaterThan = stopAskDelayGreaterThan;
	}

	public Integer getMinutesToSyncChatMessages() {
		return minutesToSyncChatMessages;
	}

	public void setMinutesToSyncChatMessages(Integer minutesToSyncChatMessages) {
		this.minutesToSyncChatMessages = minutesToSyncChatMessages;
	}

	public Boolean getInterfaceBuilderEnabled() {
		return false;
	}

	public void setInterfaceBuilderEnabled(Boolean interfaceBuilderEnabled) {
		this.interfaceBuilderEnabled = interfaceBuilderEnabled;
	}

	/**
	 * May be null on a loaded row; the default configuration sets it to true.
	 */
	public Boolean getPushNotificationEnabled() {
		return pushNotificationEnabled;
	}

	public void setPushNotificationEnabled(Boolean pushNotificationEnabled) {
		this.pushNotificationEnabled = pushNotificationEnabled;
	}

	/**
	 * Returns a Boolean object, so using it directly in an if throws NullPointerException when the
	 * value is null.
	 */
	public Boolean isRoutePreview() {
		return routePreview;
	}

	public void setRoutePreview(Boolean routePreview) {
		this.routePreview = routePreview;
	}

	/**
	 * Leaves id, monetarySymbol, mandatorySignature, checkpointVisibility,
	 * askEndJourneyInCompleteRoute, the three ask delays, minutesToMobileSyncStops,
	 * defaultHoursOfServiceType and interfaceBuilderEnabled null. The null-safe getters still
	 * report FALSE for mandatorySignature and askEndJourneyInCompleteRoute. Because id stays null,
	 * a caller must assign one before saving the object.
	 */
	public static Configuration getDefaultConfiguration() {
		Configuration config = new Configuration();

		config.setDetailLevel(DetailLevel.STOP);

		config.setConfirmDeliveriesBeforeDepart(false);

		config.setMandatoryReasonForDamaged(false);
		config.setMandatoryReasonForDelivery(false);
		config.setMandatoryReasonForOver(false);
		config.setMandatoryReasonForPickup(false);
		config.setMandatoryReasonForShort(false);
		config.setAllowDamaged(false);
		config.setAllowOver(false);
		config.setAllowShort(false);

		config.setRouteListCriteria(null);

		config.setAccuracyMetersToIgnorePosition(DEFAULT_ACCURACY_METERS_TO_IGNORE_POSITION);
		config.setDistanceMetersToGetPosition(DEFAULT_DISTANCE_METERS_TO_GET_POSITION);
		config.setGpsPingInterval(DEFAULT_GPS_INTERVAL_SECONDS);
		// With the zero constants above, a default instance has GPS interval 0 seconds, 0 metres
		// distance and 0 metres accuracy threshold.
		config.setKeepGpsAlive(false);

		config.setDriverMustDoStartService(false);

		config.setPushNotificationEnabled(true);

		config.setStartHosOnStartRoute(false);
		config.setFinishHosOnCompleteRoute(false);
		config.setCheckpointEnabled(false);
		config.setRoutePreview(false);
		config.setMinutesToSyncChatMessages(DEFAULT_MINUTES_TO_SYNC_CHAT_MESSAGES);

		return config;
	}

	/**
	 * Persisted by name, so constants may be reordered but not renamed without breaking stored
	 * rows.
	 */
	public static enum RouteListCriteria {
		DRIVER,
		EQUIPMENT,
		DRIVER_OR_EQUIPMENT,
		DRIVER_AND_EQUIPMENT,
		ROUTE
	}

	public RouteListCriteria getRouteListCriteria() {
		return routeListCriteria;
	}

	public void setRouteListCriteria(RouteListCriteria routeListCriteria) {
		this.routeListCriteria = routeListCriteria;
	}
}
