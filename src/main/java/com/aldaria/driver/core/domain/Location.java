/*
 * Maps a place row with its address, contact, coordinate and delivery fields, plus links to its
 * type, account type, time window type, user-defined fields and per-location override windows.
 * Only the override windows and the time window type arrive loaded; the two type links hold just
 * ids, and the user-defined fields load lazily. getActualTimeWindow prefers today's override
 * window over the type's days and formats it with the time pattern of the session locale.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A place a route starts, ends or stops at. The column names are the ones the content provider
 * exposes and the DAOs query (id, AKEY, description, addressLine1, addressLine2, ...).
 */
@DatabaseTable
public class Location implements Serializable {

    /**
     * Location is Serializable; keeping this value fixed lets instances serialized earlier still
     * be read.
     */
    private static final long serialVersionUID = -8342409655870187731L;

    /**
     * Used when the locale has no time format.
     */
    private static final String DEFAULT_TIME_FORMAT = "HH:mm";

    /**
     * Assigned by the server. Stop uses -1 for the placeholder of a stop without a location.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(columnName = "AKEY")
    private String key;

    @DatabaseField
    private String description;

    @DatabaseField
    private Boolean enabled;

    @DatabaseField
    private String addressLine1;

    @DatabaseField
    private String addressLine2;

    @DatabaseField
    private String city;

    @DatabaseField
    private String state;

    @DatabaseField
    private String zipCode;

    @DatabaseField
    private String district;

    @DatabaseField
    private String country;

    /**
     * Float wrappers: a location without coordinates keeps both null, which hasCoordinates checks.
     */
    @DatabaseField
    private Float latitude;

    @DatabaseField
    private Float longitude;

    @DatabaseField
    private String phone1;

    @DatabaseField
    private String phone1Type;

    @DatabaseField
    private String phone2;

    @DatabaseField
    private String phone2Type;

    @DatabaseField
    private String email;

    @DatabaseField
    private String deliveryDays;

    @DatabaseField
    private String deliveryInstructions;

    @DatabaseField
    private Integer deliveryRadius;

    /**
     * Only the type id is loaded; LocationService refreshes it when its fields are needed.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = false)
    private LocationType locationType;

    /**
     * As with locationType, only the id is set on load; the other fields stay empty until the
     * object is refreshed.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = false)
    private AccountType accountType;

    /**
     * Loaded with the location, together with its days, so the time window of the day can be
     * shown.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private TimeWindowType timeWindowType;

    /**
     * foreignFieldName must match the field name in LocationUDF, currently "entity".
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "entity")
    private Collection<LocationUDF> udfs;

    /**
     * Eager, so the override windows are read in the same load as the location and
     * getActualTimeWindow needs no extra query.
     */
    @ForeignCollectionField(eager = true)
    private Collection<LocationOverrideTimeWindow> locationOverrideTimeWindows;

    /**
     * Not stored with the location: each consignee row points to it through LOCATIONID, and
     * LocationDao fills this list with a query of its own.
     */
    private List<LocationConsignee> consignees;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    /**
     * True only when both coordinates are set; one alone is not enough.
     */
    public boolean hasCoordinates() {
        return latitude != null && longitude != null;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public TimeWindowType getTimeWindowType() {
        return timeWindowType;
    }

    /**
     * May be null when the location came without override windows.
     */
    public Collection<LocationOverrideTimeWindow> getLocationOverrideTimeWindows() {
        return locationOverrideTimeWindows;
    }

    /**
     * Lazy collection: iterating it queries the LocationUDF rows whose entity column holds this
     * location's id.
     */
    public Collection<LocationUDF> getUdfs() {
        // Never returns null. An unset collection reads as an immutable empty list.
        return udfs == null ? Collections.<LocationUDF>emptyList() : udfs;
    }

    public List<LocationConsignee> getConsignees() {
        // Never returns null. An unset list reads as an immutable empty list.
        return consignees == null ? Collections.<LocationConsignee>emptyList() : consignees;
    }

    public void setConsignees(List<LocationConsignee> consignees) {
        this.consignees = consignees;
    }

    /**
     * The time windows of today as text, for example "08:00 - 12:00". A window this location
     * overrides for today wins over the days of its time window type. Null when neither has a
     * window for today.
     */
    public String getActualTimeWindow() {
        // Example: if an override window matches today, it is used even when the type also has
        // windows for today; with no matching override, the type's days for today are used.
        AbstractTimeWindow timeWindow = getOverrideTimeWindowOfToday();
        // The null checks let a location without a type, or a type whose days were not loaded,
        // leave timeWindow null instead of failing.
        if (timeWindow == null && timeWindowType != null && timeWindowType.getTimeWindowTypeDays() != null) {
            timeWindow = timeWindowType.getTimeWindowTypeDaysOfToday();
        }
        // The formatter is rebuilt on each call from the session locale, so a change of locale
        // shows on the next call.
        return timeWindow == null ? null : timeWindow.formatWindows(getTimeFormat());
    }

    private AbstractTimeWindow getOverrideTimeWindowOfToday() {
        if (locationOverrideTimeWindows != null) {
            // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 in the device's default
            // time zone; isForDay is given that value.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // The first matching window wins; later windows for the same day are never looked at.
            for (LocationOverrideTimeWindow overrideTimeWindow : locationOverrideTimeWindows) {
                if (overrideTimeWindow.isForDay(today)) {
                    return overrideTimeWindow;
                }
            }
        }
        return null;
    }

    /**
     * The time format of the session's locale, or HH:mm without one.
     */
    private DateFormat getTimeFormat() {
        I18NLocale locale = Session.getSession().getI18nLocale();
        // SimpleDateFormat throws IllegalArgumentException on a malformed pattern, so a bad
        // pattern from the locale fails here.
        String pattern = locale == null || locale.getTimeFormat() == null ? DEFAULT_TIME_FORMAT : locale.getTimeFormat();
        // A new instance each call means no two threads share one, which matters because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern);
    }
}
