/*
 * Records a driver's hours-of-service day: starting and ending duty, lunch, breaks and driving.
 * Each action stores an occurrence or event locally through the DAOs, writes a log row, sends a
 * request through RequestNetwork, and asks the geocode binder for coordinates. Most actions also
 * mirror the event time to HoursOfServiceHelpersService. startDuty must run before the event
 * methods, because createHoursOfServiceEventByType attaches each new event to the current
 * occurrence the DAO returns for the driver. The preference "startTimeEventHOS" holds one
 * millisecond timestamp. It is shared by the one-minute spacing check and by the minimum lunch and
 * break duration checks. Local ids are the largest stored id plus one.
 */
package com.aldaria.driver.core.service;

import android.location.Location;
import android.location.LocationManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.HoursOfServiceDao;
import com.aldaria.driver.core.dao.HoursOfServiceEventDao;
import com.aldaria.driver.core.dao.HoursOfServiceLogDao;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.HOSGeocode;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;
import com.aldaria.driver.core.domain.HoursOfServiceLog;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.domain.MobileGPSProvider;
import com.aldaria.driver.core.network.HoursOfServiceNetwork;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.ui_binding.HOSGeocodeServiceBinder;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Service for Hours of Service Occurrences.
 * 
 */
@Singleton
public class HoursOfServiceService extends GenericService<HoursOfService> {

    /**
     * Local store for occurrences; also answers the pending-event queries, the last event of a
     * type, and the current occurrence of a driver.
     */
    @Inject
    HoursOfServiceDao hoursOfServiceDao;

    /**
     * Stores events, deletes them by type, and supplies the last event used to seed the break and
     * lunch timers.
     */
    @Inject
    HoursOfServiceEventDao hoursOfServiceEventDao;

    /**
     * Holds "startTimeEventHOS", the timestamp in milliseconds read by the spacing and duration
     * checks; a value of 0 means it is unset.
     */
    @Inject
    Preferences preferences;

    @Inject
    HoursOfServiceNetwork hoursOfServiceNetwork;
	
	/**
	 * May be null; getCoordinate then skips geocoding instead of failing.
	 */
	@Inject
	HOSGeocodeServiceBinder hosGeocodeService;

    /**
     * Most actions queue asynchronous requests here; endDutySync and its location update use
     * synchronous requests.
     */
    @Inject
    RequestNetwork requestNetwork;

    /**
     * Every request is paired with a log row created just before it, and the row's id travels with
     * the request.
     */
    @Inject
    HoursOfServiceLogDao hoursOfServiceLogDao;

    @Inject
    DriverService driverService;

    @Inject
    HoursOfServiceTypeService hoursOfServiceTypeService;

    /**
     * Receives the duty, lunch and break event times, but not driving ones; it can also be
     * replaced through setHoursOfServiceHelpersService.
     */
    @Inject
    HoursOfServiceHelpersService hoursOfServiceHelpersService;

    @Inject
    RouteService routeService;

    /**
     * Guice injects the annotated fields after construction, so none of them can be used inside
     * this constructor.
     */
    @Inject
    public HoursOfServiceService() {
        super();
    }

    /**
     * Start the Hours of Service Day.
     */
    public HoursOfService startDuty(Integer hoursOfServiceTypeId) throws MonetException {
        // Create hours of Service Occurrence with a Start Duty Event.
        HoursOfService hourOfServiceStartDuty = createHourOfServiceStartDuty(hoursOfServiceTypeId);

        // The ON_DUTY event must be attached before saving so that insertEvents persists it
        // together with the new occurrence.
        startHoursOfServiceDutyEvent(hourOfServiceStartDuty);

        // Saving first wipes every stored occurrence and event, so only this new day remains
        // locally.
        saveHoursOfServiceAndEvents(hourOfServiceStartDuty);

        // Runs after saving because it clears the ids and occurrence links on the same event
        // objects held by hourOfServiceStartDuty. The stored rows keep their link, but the
        // returned occurrence carries stripped events.
        HoursOfService hosToRequest = getHoursOfServiceToStartDutyRequest(hourOfServiceStartDuty);

        // The list holds only the ON_DUTY event added by startHoursOfServiceDutyEvent, so index 0
        // below is always present.
        List<HoursOfServiceEvent> events = new ArrayList<>(hosToRequest.getEvents());

        // Save Action in Queue.
        saveActionInQueue(AldariaServices.HOS_START_DUTY, hosToRequest);
        
		getCoordinate(HOSGeocode.Type.START_DUTY, events.get(0));

        // Reached only if nothing above threw MonetException; a failed start propagates to the
        // caller and leaves routeService untouched.
        routeService.enableRoute();

        return hourOfServiceStartDuty;
    }

    /**
     * End and save the HOS Event Work Time.
     */
    public HoursOfServiceEvent endDuty() {
        HoursOfServiceEvent hosEvent = null;
        try {
            // Requires a current occurrence, because the next line dereferences getHos() to close
            // it.
            hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.OFF_DUTY);

            // The occurrence is marked not in progress and updated before the OFF_DUTY event is
            // stored.
            updateHoursOfServiceToNotInProgress(hosEvent.getHos());

            this.insertEvent(hosEvent);

            // The returned object is hosEvent itself with its occurrence link cleared, so the
            // event returned by this method also has no occurrence.
            HoursOfServiceEvent hoursOfServiceEndDutyEventToRequest = this
                    .prepareHoursOfServiceEventToRequest(hosEvent);

            // The queued request serializes only the event time; the service path is the action
            // text with the driver id appended.
            saveActionInQueue(AldariaServices.HOS_END_DUTY, hoursOfServiceEndDutyEventToRequest);

            getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_END);

            // The helpers close with the same timestamp as the driver's event, so both records end
            // at the same instant.
            hoursOfServiceHelpersService.endDuty(hosEvent.getEventTime());

            // All local occurrences and events are wiped after the request is queued; the returned
            // event then exists only in memory.
            deleteHos();
        } catch (MonetException e) {
            // Returning null signals failure to the caller; steps already completed, such as the
            // update or insert, are not rolled back.
            logger.e("Error finalizing work time", e);
            hosEvent = null;
        }
        return hosEvent;
    }

    /**
     * Synchronous end of duty: it sends the request and an optional location immediately and
     * throws on failure. Unlike endDuty, it neither updates nor inserts anything locally and
     * requests no geocode.
     */
    public void endDutySync(Location currentLocation, List<Integer> helperIds) throws MonetException {

        HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.OFF_DUTY);

        // When currentLocation is non-null, a synchronous geolocation request follows the end-duty
        // request.
        doSyncAction(AldariaServices.HOS_END_DUTY, hosEvent, currentLocation);

        // This adds a second log row with enable set to true; doAction already created one with
        // enable false, so each synchronous end leaves two rows.
        logHourOfServiceEvent(AldariaServices.HOS_END_DUTY, true);

        hoursOfServiceHelpersService.endDutySync(currentLocation, helperIds, hosEvent.getEventTime());

        // The wipe runs only if every synchronous call above succeeded, because any MonetException
        // skips it.
        deleteHos();
    }

    private void doSyncAction(AldariaServices action, HoursOfServiceEvent hosEvent, Location location)
            throws MonetException {

        Driver driver = driverService.getCurrentDriver();

        Integer driverID = driver.getId();

        doAction(action, hosEvent, driverID, location);

    }

    /**
     * Shared by synchronous actions: it creates the log row first so that its id can go into the
     * request, then blocks on makeSyncRequest.
     */
    private void doAction(AldariaServices action, HoursOfServiceEvent hosEvent, Integer driverId, Location location)
            throws MonetException {

        HoursOfServiceLog hosLog = logHourOfServiceEvent(action);

        // A fresh event carrying only the time is sent, so the caller's event is not mutated by
        // serialization.
        HoursOfServiceEvent hosEventToRequest = new HoursOfServiceEvent();

        hosEventToRequest.setEventTime(hosEvent.getEventTime());

        RequestBuilder builder = new RequestBuilder();
        builder.setRequestBodySerialized(hosEventToRequest);
        builder.setActionType(action);
        // The driver id is concatenated directly onto the action text; no separator is added here.
        builder.setService(action.getText() + driverId);
        builder.setLogId(hosLog.getId());
        requestNetwork.makeSyncRequest(builder.build());

        // A location failure throws MonetException after the main request has already been sent.
        if (location != null)
            requestSyncLocationUpdate(hosEvent, location);

    }

    /**
     * Start Lunch Time
     */
    public HoursOfServiceEvent startLunch() {
        HoursOfServiceEvent hosEvent = null;
        try {
            // Same pattern as the other event methods: create an event on the current occurrence,
            // store it with a generated id, strip its occurrence link, queue the request, request
            // a geocode, and notify the helpers.
            hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.LUNCH_START);
            this.insertEvent(hosEvent);
            HoursOfServiceEvent hoursOfServiceStartLunchEventToRequest = this
                    .prepareHoursOfServiceEventToRequest(hosEvent);
            saveActionInQueue(AldariaServices.HOS_START_LUNCH, hoursOfServiceStartLunchEventToRequest);
            // Start events use the HOS_START geocode type and end events use HOS_END, except start
            // duty, which uses START_DUTY.
            getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_START);

            hoursOfServiceHelpersService.startLunch(hosEvent.getEventTime());
        } catch (MonetException e) {
            // Any MonetException yields null; a lunch event already inserted stays stored.
            logger.e("Error starting lunch", e);
            hosEvent = null;
        }

        return hosEvent;
    }

    /**
     * End Lunch Time
     */
    public HoursOfServiceEvent endLunch() {
        HoursOfServiceEvent hosEvent = null;
        try {
            hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.LUNCH_END);
            this.insertEvent(hosEvent);
            HoursOfServiceEvent hoursOfServiceEndLunchEventToRequest = this
                    .prepareHoursOfServiceEventToRequest(hosEvent);
            saveActionInQueue(AldariaServices.HOS_END_LUNCH, hoursOfServiceEndLunchEventToRequest);
            getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_END);

            // The helpers receive the same event time as the driver's event.
            hoursOfServiceHelpersService.endLunch(hosEvent.getEventTime());
        } catch (MonetException e) {
            logger.e("Error finalizing lunch", e);
            hosEvent = null;
        }

        return hosEvent;
    }

    /**
     * Start Break Time
     */
    public HoursOfServiceEvent startBreak() {
        HoursOfServiceEvent hosEvent = null;
        try {
            hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.BREAK_START);
            this.insertEvent(hosEvent);
            HoursOfServiceEvent hoursOfServiceStartBreakEventToRequest = this
                    .prepareHoursOfServiceEventToRequest(hosEvent);
            saveActionInQueue(AldariaServices.HOS_START_BREAK, hoursOfServiceStartBreakEventToRequest);
            getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_START);

            // Breaks are mirrored to the helpers like lunches; driving events are not.
            hoursOfServiceHelpersService.startBreak(hosEvent.getEventTime());
        } catch (MonetException e) {
            logger.e("Error starting break", e);
            hosEvent = null;
        }

        return hosEvent;
    }

    /**
     * End Break Time
     */
    public HoursOfServiceEvent endBreak() {
        HoursOfServiceEvent hosEvent = null;
        try {
            hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.BREAK_END);
            this.insertEvent(hosEvent);
            HoursOfServiceEvent hoursOfServiceEndBreakEventToRequest = this
                    .prepareHoursOfServiceEventToRequest(hosEvent);
            saveActionInQueue(AldariaServices.HOS_END_BREAK, hoursOfServiceEndBreakEventToRequest);
            getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_END);

            hoursOfServiceHelpersService.endBreak(hosEvent.getEventTime());
        } catch (MonetException e) {
            logger.e("Error finalizing break", e);
            hosEvent = null;
        }

        return hosEvent;
    }

    /**
     * Start Driving Time
     */
    public HoursOfServiceEvent startDriving() {
        HoursOfServiceEvent hosEvent = null;
        try {
            // Driving start and end are stored and queued but never forwarded to the helpers
            // service.
            hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.DRIVING_START);
            this.insertEvent(hosEvent);
            HoursOfServiceEvent hoursOfServiceStartDrivingEventToRequest = this
                    .prepareHoursOfServiceEventToRequest(hosEvent);
            saveActionInQueue(AldariaServices.HOS_START_DRIVING, hoursOfServiceStartDrivingEventToRequest);
            getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_START);
        } catch (MonetException e) {
            logger.e("Error starting driving", e);
            hosEvent = null;
        }

        return hosEvent;
    }

    /**
     * End Driving Time
     */
    public HoursOfServiceEvent endDriving() {
        HoursOfServiceEvent hosEvent = null;
        try {
            hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.DRIVING_END);
            this.insertEvent(hosEvent);
            HoursOfServiceEvent hoursOfServiceEndDrivingEventToRequest = this
                    .prepareHoursOfServiceEventToRequest(hosEvent);
            saveActionInQueue(AldariaServices.HOS_END_DRIVING, hoursOfServiceEndDrivingEventToRequest);
            getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_END);
        } catch (MonetException e) {
            logger.e("Error finalizing driving", e);
            hosEvent = null;
        }

        return hosEvent;
    }

    /**
     * Attach a single ON_DUTY event, stamped with the current time, to the
     * Hours of Service.
     * 
     * @param hourOfServiceStartDuty
     */
    private void startHoursOfServiceDutyEvent(HoursOfService hourOfServiceStartDuty) {
        // Replaces any existing event list with a single new list.
        List<HoursOfServiceEvent> events = new ArrayList<>();
        HoursOfServiceEvent hoursOfServiceEvent = new HoursOfServiceEvent();
        hoursOfServiceEvent.setEventTime(DateUtil.getActualDate());
        hoursOfServiceEvent.setEventType(HoursOfServiceEventType.ON_DUTY);
        hoursOfServiceEvent.setHos(hourOfServiceStartDuty);
        events.add(hoursOfServiceEvent);
        hourOfServiceStartDuty.setEvents(events);
    }

    /**
     * Create Event by type of HOS.
     * 
     * @param hoursOfServiceEventType
     */
    private HoursOfServiceEvent createHoursOfServiceEventByType(HoursOfServiceEventType hoursOfServiceEventType) {
        // The occurrence is looked up on every call; if no duty was started it is null and the
        // event has no occurrence.
        HoursOfService hourOfService = this.getCurrentHoursOfService();
        HoursOfServiceEvent hoursOfServiceEvent = new HoursOfServiceEvent();
        hoursOfServiceEvent.setEventTime(DateUtil.getActualDate());
        hoursOfServiceEvent.setEventType(hoursOfServiceEventType);
        hoursOfServiceEvent.setHos(hourOfService);

        return hoursOfServiceEvent;
    }

    /**
     * The new occurrence starts in progress, belongs to the current driver, and has no id yet;
     * insert assigns one.
     */
    private HoursOfService createHourOfServiceStartDuty(int hoursOfServiceTypeId) {
        Driver currentDriver = driverService.getCurrentDriver();
        HoursOfService hoursOfService = new HoursOfService();
        hoursOfService.setInProgress(true);
        hoursOfService.setDriver(currentDriver);
        HoursOfServiceType hoursOfServiceTypeToStartDuty = this.createHoursOfServiceTypeToStartDuty(hoursOfServiceTypeId);
        hoursOfService.setHoursOfServiceType(hoursOfServiceTypeToStartDuty);
        return hoursOfService;
    }

    /**
     * Create a HoursOfServiceType with this id.
     * 
     * @param hoursOfServiceTypeId
     */
    private HoursOfServiceType createHoursOfServiceTypeToStartDuty(int hoursOfServiceTypeId) {
        // Only the id is set on this stub; the type's other properties stay unset.
        HoursOfServiceType hoursOfServiceType = new HoursOfServiceType();
        hoursOfServiceType.setId(hoursOfServiceTypeId);
        return hoursOfServiceType;
    }

    /**
     * Save The HoursOfServices and their Events.
     * 
     * @param hos
     */
    private void saveHoursOfServiceAndEvents(HoursOfService hos) throws MonetException {
        // delete current occurance of Hours of service tables
        this.deleteHos();

        // insert assigns an occurrence id when none is set, but insertEvents stores the events as
        // they are and generates no event ids.
        this.insert(hos);
        this.insertEvents(hos.getEvents());
    }

    /**
     * Mutates the occurrence's own events in place, clearing each local id and occurrence link so
     * the serialized request carries neither.
     */
    public void prepareHoursOfServiceEventsToRequest(HoursOfService hos) {
        for (HoursOfServiceEvent hoursOfServiceEvent : hos.getEvents()) {
            hoursOfServiceEvent.setId(null);
            prepareHoursOfServiceEventToRequest(hoursOfServiceEvent);
        }
    }

    /**
     * Prepare Hours of Service Event to Request.
     * 
     * @param hosEvent
     */
    public HoursOfServiceEvent prepareHoursOfServiceEventToRequest(HoursOfServiceEvent hosEvent) {
        // Mutates and returns the same instance, so callers keep a stripped event in hand.
        hosEvent.setHos(null);
        return hosEvent;
    }

    /**
     * Get the hours of service object required to request the StartDuty
     * Service. Only the HOS Type, a Event list with an ON_DUTY and Driver.
     * 
     * @param hos
     */
    private HoursOfService getHoursOfServiceToStartDutyRequest(HoursOfService hos) {
        // The request copy carries only the type, the stripped events, and a new Driver holding
        // just the id, which keeps the rest of the driver out of the serialized body.
        HoursOfService hoursOfServiceToRequest = new HoursOfService();
        hoursOfServiceToRequest.setHoursOfServiceType(hos.getHoursOfServiceType());

        this.prepareHoursOfServiceEventsToRequest(hos);

        hoursOfServiceToRequest.setEvents(hos.getEvents());
        Driver driver = new Driver();
        driver.setId(hos.getDriver().getId());
        hoursOfServiceToRequest.setDriver(driver);
        return hoursOfServiceToRequest;
    }

    /**
     * Get Coordinates of a Hours Of Service Event.
     * 
     * @param hosEvent
     */
    private void getHoursOfServiceEventCoordinate(final HoursOfServiceEvent hosEvent, HOSGeocode.Type geocodeType) {
        // The current driver is set on the event before it is handed to the geocode binder.
        hosEvent.setActualDriver(driverService.getCurrentDriver());

        getCoordinate(geocodeType, hosEvent);
    }


    private void updateHoursOfServiceToNotInProgress(HoursOfService hourOfService) throws MonetException {
        hourOfService.setInProgress(false);
        this.update(hourOfService);
    }

    /*
     * Method that verify if the actual user is with a DRIVING_START pending
     * event.
     */
    public boolean isDriving() {
        // Delegates to the DAO with the driving start and end types; the other two checks below
        // pass the lunch and break pairs.
        return hoursOfServiceDao
                .isPendingEvent(HoursOfServiceEventType.DRIVING_START, HoursOfServiceEventType.DRIVING_END);
    }

    /*
     * Method that verify if the actual user is with a LUNCH_START pending
     * event.
     */
    public boolean isLunching() {
        return hoursOfServiceDao
                .isPendingEvent(HoursOfServiceEventType.LUNCH_START, HoursOfServiceEventType.LUNCH_END);
    }

    /*
     * Method that verify if the actual user is with a BREAK_START pending
     * event.
     */
    public boolean isBreaking() {
        return hoursOfServiceDao
                .isPendingEvent(HoursOfServiceEventType.BREAK_START, HoursOfServiceEventType.BREAK_END);
    }

    /**
     * Get last HoursOfServiceEvent by type
     * 
     * @param eventType
     */
    public HoursOfServiceEvent getLastHoursOfServiceEventByType(final HoursOfServiceEventType eventType) {
        return hoursOfServiceDao.getLastHoursOfServiceEventByType(eventType);
    }

    /**
     * Fetched over the network rather than from the local store, and it may throw MonetException.
     */
    public HoursOfService getStatus(Driver driver) throws MonetException {
        return hoursOfServiceNetwork.getStatus(driver);
    }

    /**
     * Get Current Hours of Service.
     */
    public HoursOfService getCurrentHoursOfService() {
        Driver driver = driverService.getCurrentDriver();
        HoursOfService currentHoursOfServiceByDriver = getCurrentHoursOfServiceByDriver(driver);
        return currentHoursOfServiceByDriver;
    }

    public HoursOfService getCurrentHoursOfServiceByDriver(final Driver driver) {
        return hoursOfServiceDao.getCurrentHoursOfServiceByDriver(driver);
    }

    /**
     * Method to retrieve all the occurrences.
     */
    public List<HoursOfService> retrieve() {
        // On error the result is an immutable empty list, so callers must not add to it.
        List<HoursOfService> hoursOfServices = Collections.emptyList();
        try {
            hoursOfServices = hoursOfServiceDao.queryForAll();
        } catch (MonetException e) {
            logger.e("Error retrieving hours of services", e);
        }

        return hoursOfServices;
    }

    /**
     * Method to retrieve all the events.
     */
    public List<HoursOfServiceEvent> retrieveEvents() {
        List<HoursOfServiceEvent> hoursOfServices = Collections.emptyList();
        try {
            hoursOfServices = hoursOfServiceEventDao.queryForAll();
        } catch (MonetException e) {
            logger.e("Error retrieving hours of services events", e);
        }

        return hoursOfServices;
    }

    /**
     * Generate Local Id for a HOS.
     */
    private int generateHOSLocalID() {
        // Largest stored id plus one. For example, stored ids 3, 7 and 5 give 8, and an empty
        // table gives 1. A failed retrieve returns an empty list, so the result is then also 1.
        int lastId = 0;
        List<HoursOfService> hours = this.retrieve();
        if (hours == null || hours.isEmpty()) {
            lastId = 1;
        } else {
            for (HoursOfService hos : hours) {
                if (lastId < hos.getId())
                    lastId = hos.getId();
            }

            lastId = lastId + 1;
        }

        return lastId;
    }

    /**
     * Generate Local Id for a HOS Event.
     */
    private int generateEventLocalID() {
        // Same max-plus-one rule over all stored events; it scans the whole table on every insert.
        int lastId = 0;
        List<HoursOfServiceEvent> events = this.retrieveEvents();
        if (events == null || events.isEmpty()) {
            lastId = 1;
        } else {
            for (HoursOfServiceEvent event : events) {
                if (lastId < event.getId())
                    lastId = event.getId();
            }

            lastId = lastId + 1;
        }

        return lastId;
    }

    /**
     * Method to insert a record.
     * 
     * @param hos
     */
    public void insert(final HoursOfService hos) throws MonetException {
        // An id is generated only when none is set, so ids already present, for example from the
        // server, are kept.
        if (hos.getId() == null) {
            hos.setId(generateHOSLocalID());
        }
        hoursOfServiceDao.create(hos);

    }

    /**
     * Insert Hours of Service, inserting HOS Type.
     * 
     * @param hos
     */
    public void insertHOS(final HoursOfService hos) {
        // A null argument is ignored. The type is created or updated first, then the occurrence,
        // then each event is relinked to this occurrence and inserted with a generated id.
        if (hos != null) {
            try {
                if (hos.getHoursOfServiceType() != null) {
                    hoursOfServiceTypeService.createOrUpdate(hos.getHoursOfServiceType());
                }
                this.insert(hos);
                if (hos.getEvents() != null) {
                    for (HoursOfServiceEvent event : hos.getEvents()) {
                        event.setHos(hos);
                        this.insertEvent(event);
                    }
                }

                // Checked after the insert, so the current occurrence read here can be the one
                // just stored; if it infers drive time from route actions, every stored driving
                // event is deleted.
                if (isInferringDriveTimeBasedRouteActions()) {
                    // Cleaning
                    deleteEventsByEventType(HoursOfServiceEventType.DRIVING_END);
                    deleteEventsByEventType(HoursOfServiceEventType.DRIVING_START);
                }
            } catch (MonetException e) {
                logger.e("Error inserting hours of service", e);
            }
        }
    }

    /**
     * Method to insert all hours of services events.
     * 
     * @param hoursOfServiceEvents
     */
    public void insertEvents(Collection<HoursOfServiceEvent> hoursOfServiceEvents) {
        // Null or empty input is skipped, and a failure is only logged, not thrown; no ids are
        // generated here.
        if (hoursOfServiceEvents != null && !hoursOfServiceEvents.isEmpty()) {

            try {
                hoursOfServiceEventDao.createOrUpdate(hoursOfServiceEvents);
            } catch (MonetException me) {
                logger.e("Error to create hours of service events", me);
            }
        }
    }

    /**
     * Method to insert a HOS event record.
     * 
     * @param hosEvent
     */
    public void insertEvent(HoursOfServiceEvent hosEvent) throws MonetException {
        // The id is generated before createOrUpdate, so events saved through this method always
        // carry an id.
        if (hosEvent.getId() == null) {
            hosEvent.setId(generateEventLocalID());
        }
        hoursOfServiceEventDao.createOrUpdate(hosEvent);

    }

    /**
     * Also clears the stored types; a type deletion failure is logged with an empty message and
     * does not propagate.
     */
    @Override
    public void deleteAll() {
        deleteHos();
        try {
            hoursOfServiceTypeService.deleteAll();
        } catch (MonetException e) {
            logger.e("", e);
        }
    }

    @Override
    protected GenericDao<HoursOfService> getDao() {
        return hoursOfServiceDao;
    }

    /**
     * Clear All Information of the Hours of Service.
     */
    public void deleteHos() {
        // Occurrences are deleted before events; if the first deletion throws, the events stay
        // stored.
        try {
            hoursOfServiceDao.deleteAll();
            hoursOfServiceEventDao.deleteAll();
        } catch (MonetException e) {
            logger.e("Error de delete HOS", e);
        }
    }

    /**
     * Method to save the actions in queue
     * 
     * @param aldariaService
     * @param value
     */
    public void saveActionInQueue(final AldariaServices aldariaService, HoursOfService value) {
        // The occurrence overload posts to the action text without a driver id, unlike the event
        // overloads.
        HoursOfServiceLog hosLog = logHourOfServiceEvent(aldariaService);

        // Save HOS on Network.
        RequestBuilder builder = new RequestBuilder();
        builder.setRequestBodySerialized(value);
        builder.setActionType(aldariaService);
        builder.setService(aldariaService.getText());
        builder.setLogId(hosLog.getId());
        requestNetwork.makeAsyncRequest(builder.build());
    }

    /**
     * Looks up the current driver's id for the three-argument overload, which appends it to the
     * service path.
     */
    private void saveActionInQueue(final AldariaServices aldariaService, HoursOfServiceEvent value) {
        Driver driver = driverService.getCurrentDriver();
        Integer driverID = driver.getId();
        saveActionInQueue(aldariaService, value, driverID);
    }

    public boolean validateTimeForStartHOSEvent() {
        // Enforces at least 60000 ms between actions. For example, with a stored 1,000,000 and a
        // current time of 1,030,000 the difference is 30,000, so it returns false and keeps the
        // stamp. At 1,060,000 it returns true and rewrites the stamp. An unset stamp (0) is
        // written and the call passes.
        long startTimeEvent = preferences.getLong("startTimeEventHOS");
        boolean flag = true;
        if (startTimeEvent == 0) {
            this.updateStartTimeHosEvent(System.currentTimeMillis());
        } else {
            long time = System.currentTimeMillis();
            long dif = time - startTimeEvent;
            // a new event is only allowed one minute after the previous one
            if (dif < 60000L) {
                flag = false;
            } else {
                this.updateStartTimeHosEvent(System.currentTimeMillis());
            }
        }

        return flag;
    }

    /**
     * When the current type does not force break time, ending a break is always allowed.
     */
    public boolean validateTimeForFinishHoursOfServiceBreakEvent() throws MonetException {
        HoursOfServiceType hoursOfServiceType = hoursOfServiceTypeService.getCurrentHoursOfServiceType();

        if (!hoursOfServiceType.isForceBreakTime()) {
            return true;
        }

        return isTimeForFinishHoursOfServiceBreakEvent();
    }

    /**
     * Verify if user reach the minimum time to finish the break event.
     */
    private boolean isTimeForFinishHoursOfServiceBreakEvent() throws MonetException {
        // This reads the same stamp that validateTimeForStartHOSEvent rewrites, so it measures
        // from the last accepted action, not necessarily from the break start.
        long startTimeSaved = preferences.getLong("startTimeEventHOS");

        if (startTimeSaved == 0) {
            startTimeSaved = this.updateElapsedTimeByLastEventTime();
        }

        // Example: a stamp of 10:00:00 and a duration of 900,000 ms project 10:15:00. The
        // comparison is strict, so ending is refused at exactly 10:15:00 and allowed one
        // millisecond later. With no stored event the stamp is 0, and the projection lies far in
        // the past.
        long breakDuration = hoursOfServiceTypeService.getHoursOfServiceBreakDurationEventInMillis();

        long actualTime = System.currentTimeMillis();

        long timeProjectedToFinishEvent = startTimeSaved + breakDuration;

        boolean reachTimeToFinishBreakEvent = actualTime > timeProjectedToFinishEvent;

        return reachTimeToFinishBreakEvent;
    }

    /**
     * Seeds the stamp from the last stored event's time and persists it, so later checks read the
     * stored value directly.
     */
    private long updateElapsedTimeByLastEventTime() throws MonetException {
        HoursOfServiceEvent lastEvent = hoursOfServiceEventDao.getLastEvent();
        // No stored event: the start time stays unset.
        if (lastEvent == null) {
            return 0L;
        }
        long time = lastEvent.getEventTime().getTime();

        this.updateStartTimeHosEvent(time);

        return time;
    }

    /**
     * Mirrors the break check, using the force-lunch flag and the lunch duration.
     */
    public boolean validateTimeForFinishHoursOfServiceLunchEvent() throws MonetException {
        HoursOfServiceType hoursOfServiceType = hoursOfServiceTypeService.getCurrentHoursOfServiceType();

        if (!hoursOfServiceType.isForceLunchTime()) {
            return true;
        }

        return isTimeForFinishHoursOfServiceLunchEvent();
    }

    /**
     * Verify if user reach the minimum time to finish the lunch event.
     */
    private boolean isTimeForFinishHoursOfServiceLunchEvent() throws MonetException {
        long startTimeSaved = preferences.getLong("startTimeEventHOS");

        if (startTimeSaved == 0) {
            startTimeSaved = this.updateElapsedTimeByLastEventTime();
        }

        long lunchDuration = hoursOfServiceTypeService.getHoursOfServiceLunchDurationEventInMillis();

        long actualTime = System.currentTimeMillis();

        long timeProjectedToFinishEvent = startTimeSaved + lunchDuration;

        boolean reachTimeToFinishLunchEvent = actualTime > timeProjectedToFinishEvent;

        return reachTimeToFinishLunchEvent;
    }

    /**
     * Overwrites the shared stamp, which affects both the spacing and the duration checks.
     */
    public void updateStartTimeHosEvent(long actualTime) {
        preferences.addLong("startTimeEventHOS", actualTime);
    }

    public String getMessageElapsedTimeLastHOSEvent() {

        // The stored int is compared with Action ordinals, so reordering the Action constants
        // changes which message matches. An unmatched value, including an unset one, yields an
        // empty string.
        int last = SharedPreferenceHelper.getInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue());

        String message = "";

        if (last == Action.START_LUNCH.ordinal()) {
            message = i18N.get("hosEvent.elapsedTime.lessThanOneMinute", (Object) i18N.get("hos.startLunch"));
        } else if (last == Action.END_LUNCH.ordinal()) {
            message = i18N.get("hosEvent.elapsedTime.lessThanOneMinute", (Object) i18N.get("hos.endLunch"));
        } else if (last == Action.START_BREAK.ordinal()) {
            message = i18N.get("hosEvent.elapsedTime.lessThanOneMinute", (Object) i18N.get("hos.startBreak"));
        } else if (last == Action.END_BREAK.ordinal()) {
            message = i18N.get("hosEvent.elapsedTime.lessThanOneMinute", (Object) i18N.get("hos.endBreak"));
        } else if (last == Action.START_DRIVE.ordinal()) {
            message = i18N.get("hosEvent.elapsedTime.lessThanOneMinute", (Object) i18N.get("hos.startDriving"));
        } else if (last == Action.END_DRIVE.ordinal()) {
            message = i18N.get("hosEvent.elapsedTime.lessThanOneMinute", (Object) i18N.get("hos.endDriving"));
        }  else if (last == Action.START_DUTY.ordinal()) {
            message = i18N.get("hosEvent.elapsedTime.lessThanOneMinute", (Object) i18N.get("hos.startWorkTime"));
        } else if (last == Action.END_DUTY.ordinal()) {
            message = i18N.get("hosEvent.elapsedTime.lessThanOneMinute", (Object) i18N.get("hos.endWorkTime"));
        } else {
            message = "";
        }

        return message;
    }

    /**
     * Method to insert actions in the queue.
     * 
     * @param value
     */
    public void saveActionInQueue(final AldariaServices aldariaService, HoursOfServiceEvent value, Integer driverID) {

        // The log row is created first so its id goes with the request; only the event time is
        // serialized.
        HoursOfServiceLog hosLog = logHourOfServiceEvent(aldariaService);

        HoursOfServiceEvent hosEventToRequest = new HoursOfServiceEvent();

        hosEventToRequest.setEventTime(value.getEventTime());

        // Save HOS on Network.
        RequestBuilder builder = new RequestBuilder();
        builder.setRequestBodySerialized(hosEventToRequest);
        builder.setActionType(aldariaService);
        builder.setService(aldariaService.getText() + driverID);
        builder.setLogId(hosLog.getId());
        requestNetwork.makeAsyncRequest(builder.build());
    }

    /**
     * User is on Duty.
     */
    public boolean isOnDuty() {
        // On duty means the DAO returns a current occurrence for the current driver.
        return this.getCurrentHoursOfService() != null;
    }

    /**
     * Responsible for informing if the Hours Of Service Infer Drive Time Based
     * Route Actions.
     * 
     * @return true if inferDriveTimeBasedRouteActions is true
     */
    public boolean isInferringDriveTimeBasedRouteActions() {
        boolean inferDriveTimeBasedRouteActions = false;

        HoursOfService hours = this.getCurrentHoursOfService();

        if (hours != null) {

            try {
                // The type is refreshed from the store before its flag is read; if the refresh
                // fails, the error is logged and the flag already loaded is used.
                hoursOfServiceTypeService.refresh(hours.getHoursOfServiceType());
            } catch (MonetException e1) {
                logger.e("", e1);
            }

            // A null flag counts as false, so only an explicit true enables inference.
            if (hours.getHoursOfServiceType() != null
                    && hours.getHoursOfServiceType().getInferDriveTimeBasedRouteActions() != null
                    && hours.getHoursOfServiceType().getInferDriveTimeBasedRouteActions()) {
                inferDriveTimeBasedRouteActions = true;
            }

        }

        return inferDriveTimeBasedRouteActions;
    }

    /**
     * Delete HOS Events By Event Type
     * 
     * @param hoursOfServiceEventType
     */
    public void deleteEventsByEventType(final HoursOfServiceEventType hoursOfServiceEventType) {
        hoursOfServiceEventDao.deleteEventsByEventType(hoursOfServiceEventType);
    }

    /**
     * Save Log of HourOfService.
     * 
     * @param aldariaService
     */
    private HoursOfServiceLog logHourOfServiceEvent(final AldariaServices aldariaService) {
        return logHourOfServiceEvent(aldariaService, false);
    }

    /**
     * A failed create is only logged, and the unsaved log object is still returned; its id is then
     * passed to the request builders.
     */
    private HoursOfServiceLog logHourOfServiceEvent(final AldariaServices aldariaService, boolean enable) {
        HoursOfServiceLog hoursOfServiceLog = new HoursOfServiceLog();
        hoursOfServiceLog.setI18nResourceEventType(aldariaService.getI18NResource());
        hoursOfServiceLog.setDriverId(driverService.getCurrentDriver().getId());
        hoursOfServiceLog.setEnable(enable);

        try {
            hoursOfServiceLogDao.create(hoursOfServiceLog);
        } catch (MonetException e) {
            logger.e("", e);
        }

        return hoursOfServiceLog;
    }

    /**
     * Get HOS Geocodes Data to the correct Geocode Type.
     * 
     * @param hosGeocodeType
     * @param hosEvent
     */
    private void getCoordinate(final HOSGeocode.Type hosGeocodeType, final Object hosEvent) {
		// Passed as Object so that both a single event and a copied event from startDuty can be
		// sent to the binder.
		if (hosGeocodeService != null) {
			hosGeocodeService.onHOSGeocodeEvent(hosGeocodeType, hosEvent);
		}
    }

    /**
     * Mutates the given event: it clears its id and occurrence link, truncates the accuracy to
     * whole metres (12.8 becomes 12), and narrows the coordinates to float.
     */
    public void updateLocationEvent(Location currentLocation, HoursOfServiceEvent hos) {
        hos.setId(null);
        prepareHoursOfServiceEventToRequest(hos);

        hos.setAccuracyMeters((int) currentLocation.getAccuracy());
        hos.setLatitude((float) currentLocation.getLatitude());
        hos.setLongitude((float) currentLocation.getLongitude());
        hos.setCoordinateProvider(getProvider(currentLocation));
    }

    public void insertLocationInQueue(HoursOfServiceEvent hoursOfServiceEvent) {
        RequestBuilder builder = new RequestBuilder();
        String driverId = driverService.getCurrentDriver().getId().toString();
        // The placeholder "{driverID}" in the action text is replaced with the current driver's id
        // to form the path.
        String url = AldariaServices.HOS_GEOLOCATION.getText().replace("{driverID}", driverId);
        builder.setActionType(AldariaServices.HOS_GEOLOCATION);
        builder.setService(url);
        builder.setRequestBodySerialized(hoursOfServiceEvent);
        requestNetwork.makeAsyncRequest(builder.build());

        // The same location is queued for the helpers after the driver's own request.
        hoursOfServiceHelpersService.insertLocationInQueue(hoursOfServiceEvent);
    }

    private void requestSyncLocationUpdate(HoursOfServiceEvent event, Location currentLocation) throws MonetException {
        // A new event holding only the type and time is built, so updateLocationEvent does not
        // strip the caller's event.
        HoursOfServiceEvent hos = new HoursOfServiceEvent();
        hos.setEventType(event.getEventType());
        hos.setEventTime(event.getEventTime());

        updateLocationEvent(currentLocation, hos);

        String driverId = driverService.getCurrentDriver().getId().toString();
        String url = AldariaServices.HOS_GEOLOCATION.getText().replace("{driverID}", driverId);
        RequestBuilder builder = new RequestBuilder();
        builder.setActionType(AldariaServices.HOS_GEOLOCATION);
        builder.setService(url);
        builder.setRequestBodySerialized(hos);
        requestNetwork.makeSyncRequest(builder.build());
    }

    /**
     * Only the GPS and network provider names are mapped; any other, such as
     * LocationManager.PASSIVE_PROVIDER, leaves the provider null.
     */
    private MobileGPSProvider getProvider(Location currentLocation) {
        MobileGPSProvider provider = null;

        if (currentLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            provider = MobileGPSProvider.GPS;
        } else if (currentLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            provider = MobileGPSProvider.NETWORK;
        }

        return provider;

    }

    /**
     * Replaces the injected helpers service; every later helper call in this class uses the new
     * instance.
     */
    public void setHoursOfServiceHelpersService(HoursOfServiceHelpersService hoursOfServiceHelpersService) {
        this.hoursOfServiceHelpersService = hoursOfServiceHelpersService;
    }

}
