/*
 * Records hours-of-service events (duty, lunch, break, wait) for the helpers on the driver's
 * route, and reads each helper's current status from the network. Methods that return an
 * Observable do their blocking work on an IO thread and deliver results on the Android main
 * thread. The void methods loop over helperService.getHelperIds() through runSafeHelperAction, so
 * a failure for one helper is logged and the others still run. Each queued action first writes an
 * HoursOfServiceLog row whose id travels with the request that RequestBuilder builds and
 * requestNetwork sends, either at once (makeSyncRequest) or later (makeAsyncRequest). Events are
 * built against the session driver's current record and lose that link before being serialized;
 * queued events are also handed to the geocode binder for coordinates.
 */
package com.aldaria.driver.core.service;

import android.location.Location;
import android.location.LocationManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.HoursOfServiceDao;
import com.aldaria.driver.core.dao.HoursOfServiceLogDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.HOSGeocode;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;
import com.aldaria.driver.core.domain.HoursOfServiceLog;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.domain.MobileGPSProvider;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.network.HoursOfServiceNetwork;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.ui_binding.HOSGeocodeServiceBinder;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.aldaria.driver.core.domain.AldariaServices.HOS_END_BREAK;
import static com.aldaria.driver.core.domain.AldariaServices.HOS_END_DUTY;
import static com.aldaria.driver.core.domain.AldariaServices.HOS_END_LUNCH;
import static com.aldaria.driver.core.domain.AldariaServices.HOS_END_WAIT;
import static com.aldaria.driver.core.domain.AldariaServices.HOS_GEOLOCATION;
import static com.aldaria.driver.core.domain.AldariaServices.HOS_START_BREAK;
import static com.aldaria.driver.core.domain.AldariaServices.HOS_START_LUNCH;
import static com.aldaria.driver.core.domain.HoursOfServiceEventType.BREAK_START;
import static com.aldaria.driver.core.domain.HoursOfServiceEventType.LUNCH_START;
import static com.aldaria.driver.core.domain.HoursOfServiceEventType.WAIT_START;

/**
 * Guice singleton, so every caller shares the injected collaborators below; the class declares no
 * fields besides those injected ones.
 */
@Singleton
public class HoursOfServiceHelpersService extends GenericService<HoursOfService> {

    /**
     * Supplies the helper ids that every per-helper loop walks, and refreshes the stored helpers
     * from the loaded route.
     */
    @Inject HelperService helperService;
    /**
     * Receives queued events for coordinate lookup; getCoordinate skips the call when this is
     * null.
     */
    @Inject HOSGeocodeServiceBinder hosGeocodeService;
    @Inject HoursOfServiceEventService hoursOfServiceEventService;
    /**
     * Stores one log row per recorded action, and that row's id is attached to the outgoing
     * request.
     */
    @Inject HoursOfServiceLogDao hoursOfServiceLogDao;
    /**
     * Used only to find the session driver's current record when an event is built.
     */
    @Inject HoursOfServiceDao hoursOfServiceDao;
    @Inject RouteService routeService;
    /**
     * Sends built requests, either immediately or through the asynchronous queue.
     */
    @Inject RequestNetwork requestNetwork;
    @Inject HoursOfServiceNetwork hoursOfServiceNetwork;


    @Inject
    public HoursOfServiceHelpersService(){
    }

    /**
     * Refreshes the helper list from the loaded route, then asks the network for each stored
     * helper's status and emits one list holding only the non-null results. Like the other
     * Observable methods here, it runs on Schedulers.io() and delivers on the main thread.
     * Example: with ids [3, 5, 8] where helper 5 has no status, it emits a two-item list for 3 and
     * 8.
     */
    public Observable<List<HoursOfService>> retrieveHOSFromHelpers(){
        return Observable.create(new Observable.OnSubscribe<List<HoursOfService>>(){
            @Override
            public void call(Subscriber<? super List<HoursOfService>> subscriber) {
                try {
                    // Only the id column is read; with no loaded route, the helpers already stored
                    // are used as they are.
                    Route loadedRoute = routeService.getLoadedRouteColumns("id");
                    if(loadedRoute != null){
                        // The route's helpers are fetched and stored before any ids are read.
                        List<Helper> helpers = helperService.retrieveHelpers(loadedRoute.getId());
                        helperService.createOrUpdate(helpers);
                    }
                    // Read after the update so that helpers just retrieved for the route are
                    // included.
                    List<Integer> helperIds = helperService.getHelperIds();
                    HoursOfService hoursOfService;
                    List<HoursOfService> retrievedHOSs = new ArrayList<>();
                    // An empty or missing id list still emits an empty list.
                    if (!CollectionUtil.isEmpty(helperIds)) {
                        for (Integer id : helperIds) {
                            hoursOfService = getStatus(getHelper(id));
                            if (hoursOfService != null) {
                                retrievedHOSs.add(hoursOfService);
                            }
                        }
                    }
                    subscriber.onNext(retrievedHOSs);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Closes open break, lunch and wait periods, one list per kind and in that order, posting each
     * end event directly through hoursOfServiceEventService rather than through the queue. One
     * null is emitted per helper posted, so a subscriber can count progress: two break helpers and
     * one wait helper give three emissions. A MonetException stops every later helper and list.
     */
    public Observable<Object> finishEventsFromHelpers(List<Helper> helpersWithPendentBreakEvent,
                                                      List<Helper> helpersWithPendentLunchEvent, List<Helper> helpersWithPendentWaitEvent, Date eventTime){
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    if (!CollectionUtil.isEmpty(helpersWithPendentBreakEvent)) {
                        // One event object is built per list and sent for every helper in it, so
                        // all of them share the same time; each request's service path is the
                        // end-break text with the helper id appended.
                        HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.BREAK_END, eventTime);
                        hosEvent = prepareHoursOfServiceEventToRequest(hosEvent);
                        for (Helper helper : helpersWithPendentBreakEvent) {
                            hoursOfServiceEventService.createEvent(HOS_END_BREAK.getText() + helper.getId(), hosEvent);
                            subscriber.onNext(null);
                        }
                    }

                    if (!CollectionUtil.isEmpty(helpersWithPendentLunchEvent)) {
                        HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.LUNCH_END, eventTime);
                        hosEvent = prepareHoursOfServiceEventToRequest(hosEvent);
                        for (Helper helper : helpersWithPendentLunchEvent) {
                            hoursOfServiceEventService.createEvent(HOS_END_LUNCH.getText() + helper.getId(), hosEvent);
                            subscriber.onNext(null);
                        }
                    }

                    if (!CollectionUtil.isEmpty(helpersWithPendentWaitEvent)) {
                        HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.WAIT_END, eventTime);
                        hosEvent = prepareHoursOfServiceEventToRequest(hosEvent);
                        for (Helper helper : helpersWithPendentWaitEvent) {
                            hoursOfServiceEventService.createEvent(HOS_END_WAIT.getText() + helper.getId(), hosEvent);
                            subscriber.onNext(null);
                        }
                    }
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Starts duty for each listed helper in order and emits each returned record; helperIds must
     * not be null, and a failure stops the helpers after it.
     */
    public Observable<HoursOfService> startDuty(final int hoursOfServiceTypeId, final List<Integer> helperIds, final Date startDutyEventTime){
        return Observable.create(new Observable.OnSubscribe<HoursOfService>() {
            @Override
            public void call(Subscriber<? super HoursOfService> subscriber) {
                try {
                    for (Integer id : helperIds) {
                        HoursOfService hourOfServiceStartDuty = hoursOfServiceEventService.startDuty(id, hoursOfServiceTypeId, startDutyEventTime);
                        subscriber.onNext(hourOfServiceStartDuty);
                    }
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Single-helper form of the method above, emitting one record.
     */
    public Observable<HoursOfService> startDuty(final int hoursOfServiceTypeId, final int helperId, final Date eventTime){
        return Observable.create(new Observable.OnSubscribe<HoursOfService>() {
            @Override
            public void call(Subscriber<? super HoursOfService> subscriber) {
                try {
                    HoursOfService hoursOfService = hoursOfServiceEventService.startDuty(helperId, hoursOfServiceTypeId, eventTime);
                    subscriber.onNext(hoursOfService);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queues an OFF_DUTY event for every helper whose network status is non-null and sends it to
     * the geocode binder as HOS_END. Everything runs on the calling thread, the status lookups
     * included; a failed lookup for one helper is logged and the next helper is tried.
     */
    public void endDuty(final Date eventTime) {
        runSafeHelperAction(new HelperAction() {
            @Override
            public void run(int helperId) throws MonetException {
                HoursOfService hos = getStatus(getHelper(helperId));
                if(hos != null){
                    HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.OFF_DUTY, eventTime);
                    // prepareHoursOfServiceEventToRequest returns the same object with its hos
                    // cleared, so both names refer to one event.
                    HoursOfServiceEvent hoursOfServiceEndDutyEventToRequest = prepareHoursOfServiceEventToRequest(hosEvent);;
                    saveActionInQueue(HOS_END_DUTY, hoursOfServiceEndDutyEventToRequest, helperId);
                    getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_END, helperId);
                }
            }
        });
    }


    /**
     * Posts OFF_DUTY for one helper right away, with no status check and no log row.
     */
    public Observable<Object> endDuty(final int helperId, final Date eventTime){
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.OFF_DUTY, eventTime);
                    hosEvent = prepareHoursOfServiceEventToRequest(hosEvent);
                    hoursOfServiceEventService.createEvent(HOS_END_DUTY.getText() + helperId, hosEvent);
                    subscriber.onNext(null);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ends duty synchronously for helpers that have a status and whose latest event does not open
     * a wait, break or lunch; helpers still in such a pause are left on duty. Each request blocks
     * the caller, and a MonetException ends the loop and propagates. Example: a helper whose first
     * event is BREAK_START is skipped, while one whose first event is ON_DUTY is sent OFF_DUTY.
     */
    public void endDutySync(final Location location, final List<Integer> helperIds, final Date eventTime) throws MonetException {
        if (!CollectionUtil.isEmpty(helperIds)) {
            for (Integer helperId : helperIds) {
                HoursOfService hos = getStatus(getHelper(helperId));
                if(hos != null) {
                    // The events are copied into a list so that the first one, treated here as the
                    // latest, can be read by index.
                    HoursOfServiceEvent lastEvent = new ArrayList<>(hos.getEvents()).get(0);
                    if (lastEvent.getEventType() != WAIT_START && lastEvent.getEventType() != BREAK_START && lastEvent.getEventType() != LUNCH_START) {
                        HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.OFF_DUTY, eventTime);
                        doSyncAction(HOS_END_DUTY, hosEvent, location, helperId);
                        // doAction has already stored a disabled log row; this writes a second,
                        // enabled one after the request has returned.
                        logHourOfServiceEvent(HOS_END_DUTY, true, helperId);
                    }
                }
            }
        }
    }


    private void doSyncAction(AldariaServices service, HoursOfServiceEvent hos, Location location, int helperId)
            throws MonetException {
        doAction(service, hos, helperId, location);
    }

    /**
     * Sends one event synchronously. It writes a disabled log row, then posts a body carrying only
     * the event time to the service path with the helper id appended. If a location is given, it
     * also posts the coordinates.
     */
    private void doAction(AldariaServices service, HoursOfServiceEvent hosEvent, Integer helperId, Location location) throws MonetException {

        // logHourOfServiceEvent returns the log object even when storing it failed, so getId below
        // is still called on it.
        HoursOfServiceLog hoursOfServiceLog = logHourOfServiceEvent(service, helperId);

        // Only the time is copied. The event kind travels through the service and action type set
        // below, and the hos link, coordinates and id are left out.
        HoursOfServiceEvent requestEvent = new HoursOfServiceEvent();
        requestEvent.setEventTime(hosEvent.getEventTime());

        RequestBuilder builder = new RequestBuilder();
        builder.setRequestBodySerialized(requestEvent);
        builder.setActionType(service);
        builder.setService(service.getText() + helperId);
        builder.setLogId(hoursOfServiceLog.getId());

        requestNetwork.makeSyncRequest(builder.build());

        // The location update is posted only for this helper.
        if(location != null) {
            requestSyncLocationUpdate(hosEvent, location, helperId);
        }
    }

    /**
     * Queues LUNCH_START for every helper and sends it for HOS_START geocoding; unlike endDuty,
     * there is no status check.
     */
    public void startLunch(final Date eventTime) {
        runSafeHelperAction(new HelperAction() {
            @Override
            public void run(int helperId) throws MonetException {
                HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.LUNCH_START, eventTime);
                // The return value is ignored because the event is changed in place.
                prepareHoursOfServiceEventToRequest(hosEvent);
                saveActionInQueue(HOS_START_LUNCH, hosEvent, helperId);
                getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_START, helperId);
            }
        });
    }

    /**
     * Queues LUNCH_END for every helper, geocoded as HOS_END.
     */
    public void endLunch(final Date eventTime) {
        runSafeHelperAction(new HelperAction() {
            @Override
            public void run(int helperId) throws MonetException {
                HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.LUNCH_END, eventTime);
                prepareHoursOfServiceEventToRequest(hosEvent);
                saveActionInQueue(HOS_END_LUNCH, hosEvent, helperId);
                getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_END, helperId);
            }
        });
    }

    /**
     * Immediate, single-helper counterpart of endLunch(Date), with no log row or geocoding.
     */
    public Observable<Object> endLunch(final int helperId, final Date eventTime){
        return createEvent(helperId, HoursOfServiceEventType.LUNCH_END, HOS_END_LUNCH, eventTime);
    }

    /**
     * Queues BREAK_START for every helper, geocoded as HOS_START.
     */
    public void startBreak(final Date eventTime) {
        runSafeHelperAction(new HelperAction() {
            @Override
            public void run(int helperId) throws MonetException {
                HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.BREAK_START, eventTime);
                prepareHoursOfServiceEventToRequest(hosEvent);
                saveActionInQueue(HOS_START_BREAK, hosEvent, helperId);
                getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_START, helperId);
            }
        });
    }
    
    /**
     * Queues BREAK_END for every helper, geocoded as HOS_END.
     */
    public void endBreak(final Date eventTime) {
        runSafeHelperAction(new HelperAction() {
            @Override
            public void run(int helperId) throws MonetException {
                HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(HoursOfServiceEventType.BREAK_END, eventTime);
                prepareHoursOfServiceEventToRequest(hosEvent);
                saveActionInQueue(HOS_END_BREAK, hosEvent, helperId);
                getHoursOfServiceEventCoordinate(hosEvent, HOSGeocode.Type.HOS_END, helperId);
            }
        });
    }

    /**
     * Builds an event of the given type and posts it at once to the service text plus the helper
     * id, then emits the created event the service returns. endLunch, endBreak and endWait with a
     * helper id all delegate here.
     */
    public Observable<Object> createEvent(final int helperId, final HoursOfServiceEventType type, final AldariaServices service, final Date eventTime){
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                HoursOfServiceEvent hosEvent = createHoursOfServiceEventByType(type, eventTime);
                hosEvent = prepareHoursOfServiceEventToRequest(hosEvent);
                try {
                    HoursOfServiceEvent createdEvent = hoursOfServiceEventService.createEvent(service.getText() + helperId, hosEvent);
                    subscriber.onNext(createdEvent);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> endBreak(final int helperId, final Date eventTime){
        return createEvent(helperId, HoursOfServiceEventType.BREAK_END, HOS_END_BREAK, eventTime);
    }

    public Observable<Object> endWait(final int helperId, final Date eventTime){
        return createEvent(helperId, HoursOfServiceEventType.WAIT_END, HOS_END_WAIT, eventTime);
    }

    /**
     * Replaces the record's events with a single ON_DUTY event at eventTime that points back to
     * the record.
     */
    private void startHoursOfServiceDutyEvent(HoursOfService hourOfServiceStartDuty, Date eventTime){
        List<HoursOfServiceEvent> events = new ArrayList<>();
        HoursOfServiceEvent event = new HoursOfServiceEvent();
        event.setEventTime(eventTime);
        event.setEventType(HoursOfServiceEventType.ON_DUTY);
        event.setHos(hourOfServiceStartDuty);
        events.add(event);
        hourOfServiceStartDuty.setEvents(events);
    }

    /**
     * The event is linked to the session driver's current record, not to any helper's, so callers
     * clear that link with prepareHoursOfServiceEventToRequest before sending.
     */
    private HoursOfServiceEvent createHoursOfServiceEventByType(HoursOfServiceEventType hoursOfServiceEventType, Date eventTime){
        HoursOfService hos = hoursOfServiceDao.getCurrentHoursOfServiceByDriver(Session.getSession().getDriver());
        HoursOfServiceEvent event = new HoursOfServiceEvent();
        event.setEventTime(eventTime);
        event.setEventType(hoursOfServiceEventType);
        event.setHos(hos);
        return event;
    }


    /**
     * Builds an in-progress record whose driver is an id-only Helper and whose type carries only
     * the given id.
     */
    private HoursOfService createHourOfServiceStartDuty(int hoursOfServiceTypeId, int helperId){
        HoursOfService hoursOfService = new HoursOfService();
        hoursOfService.setInProgress(true);
        hoursOfService.setDriver(getHelper(helperId));
        HoursOfServiceType hoursOfServiceTypeToStartDuty = createHoursOfServiceTypeToStartDuty(hoursOfServiceTypeId);
        hoursOfService.setHoursOfServiceType(hoursOfServiceTypeToStartDuty);
        return hoursOfService;
    }

    private HoursOfServiceType createHoursOfServiceTypeToStartDuty(int hoursOfServiceTypeId){
        HoursOfServiceType type = new HoursOfServiceType();
        type.setId(hoursOfServiceTypeId);
        return type;
    }

    /**
     * Changes the record's own events in place: each one loses its id and its link back to the
     * record.
     */
    public void prepareHoursOfServiceEventsToRequest(HoursOfService hos){

        for(HoursOfServiceEvent event : hos.getEvents()){
            event.setId(null);
            prepareHoursOfServiceEventToRequest(event);
        }
    }

    /**
     * Clears the event's link to its record and returns the same object, so callers may use either
     * the argument or the result.
     */
    public HoursOfServiceEvent prepareHoursOfServiceEventToRequest(HoursOfServiceEvent hosEvent) {
        hosEvent.setHos(null);
        return hosEvent;
    }


    /**
     * Builds the request copy. The type and events are shared with the source, and the driver is
     * reduced to a Helper holding just its id. As a side effect, the source's events lose their
     * ids and back links.
     */
    private HoursOfService getHoursOfServiceToStartDutyRequest(HoursOfService hos) {
        HoursOfService hosToRequest = new HoursOfService();
        hosToRequest.setHoursOfServiceType(hos.getHoursOfServiceType());
        prepareHoursOfServiceEventsToRequest(hos);
        hosToRequest.setEvents(hos.getEvents());
        Helper helper = new Helper();
        helper.setId(hos.getDriver().getId());
        hosToRequest.setDriver(helper);
        return hosToRequest;
    }

    /**
     * Marks the event with the helper as actual driver before handing it to the geocode binder.
     */
    private void getHoursOfServiceEventCoordinate(HoursOfServiceEvent hosEvent, final HOSGeocode.Type type, int helperId) {
        hosEvent.setActualDriver(getHelper(helperId));
        getCoordinate(type, hosEvent);
    }

    /**
     * Runs getStatus on an IO thread and emits its result, which may be null.
     */
    public Observable<HoursOfService> getStatusAsync(final Helper helper) {
        return Observable.create(new Observable.OnSubscribe<HoursOfService>() {
            @Override
            public void call(Subscriber<? super HoursOfService> subscriber) {
                try {
                    HoursOfService hos = getStatus(helper);
                    subscriber.onNext(hos);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Callers treat a null result as no status for that helper and skip it.
     */
    public HoursOfService getStatus(Helper helper) throws MonetException {
        return hoursOfServiceNetwork.getStatus(helper);
    }

    @Override
    protected GenericDao<HoursOfService> getDao() {
        return null;
    }

    /**
     * Queues a whole record. Unlike the event overload below, the service path is the bare service
     * text with no helper id appended, while the log row still names the helper.
     */
    public void saveActionInQueue(AldariaServices service, HoursOfService hos, int helperId) {

        HoursOfServiceLog hoursOfServiceLog = logHourOfServiceEvent(service, helperId);

        RequestBuilder builder = new RequestBuilder();
        builder.setRequestBodySerialized(hos);
        builder.setActionType(service);
        builder.setService(service.getText());
        builder.setLogId(hoursOfServiceLog.getId());

        requestNetwork.makeAsyncRequest(builder.build());
    }


    /**
     * Queues an event asynchronously. It writes a disabled log row and sends a body with only the
     * event time to the service text plus the helper id, tagged with the log id.
     */
    private void saveActionInQueue(AldariaServices service, HoursOfServiceEvent hosEvent, Integer helperId) {

        HoursOfServiceLog hoursOfServiceLog = logHourOfServiceEvent(service, helperId);

        HoursOfServiceEvent requestEvent = new HoursOfServiceEvent();
        requestEvent.setEventTime(hosEvent.getEventTime());

        RequestBuilder builder = new RequestBuilder();
        builder.setRequestBodySerialized(requestEvent);
        builder.setActionType(service);
        builder.setService(service.getText() + helperId);
        builder.setLogId(hoursOfServiceLog.getId());

        requestNetwork.makeAsyncRequest(builder.build());
    }

    /**
     * Per-helper step run by runHelperAction; a MonetException it throws is logged and the next
     * helper is run.
     */
    interface HelperAction {
        void run(int helperId) throws MonetException;
    }

    /**
     * Log rows default to disabled; only endDutySync writes an enabled one.
     */
    private HoursOfServiceLog logHourOfServiceEvent(AldariaServices aldariaService, int helperId){
        return logHourOfServiceEvent(aldariaService, false, helperId);
    }

    /**
     * Builds the log with the service's i18n resource, the helper id as driver id, and the enable
     * flag. A storage failure is logged, and the unsaved object is still returned.
     */
    private HoursOfServiceLog logHourOfServiceEvent(AldariaServices aldariaService, boolean enable, int helperId) {
        HoursOfServiceLog hoursOfServiceLog = new HoursOfServiceLog();

        hoursOfServiceLog.setI18nResourceEventType(aldariaService.getI18NResource());
        hoursOfServiceLog.setDriverId(helperId);
        hoursOfServiceLog.setEnable(enable);

        try {
            hoursOfServiceLogDao.create(hoursOfServiceLog);
        } catch (MonetException e) {
            logger.e("", e);
        }
        return hoursOfServiceLog;
    }

    /**
     * With no binder injected, no coordinate lookup is requested.
     */
    private void getCoordinate(HOSGeocode.Type type, Object value){
        if (hosGeocodeService != null)
            hosGeocodeService.onHOSGeocodeEvent(type, value);
    }

    /**
     * Changes the event in place: it clears the event's id and record link, then copies the fix.
     * Accuracy is truncated to whole meters (12.9 becomes 12), and latitude and longitude are
     * narrowed from double to float.
     */
    public void updateLocationEvent(Location location, HoursOfServiceEvent event) {
        event.setId(null);
        prepareHoursOfServiceEventToRequest(event);
        event.setAccuracyMeters((int) location.getAccuracy());
        event.setLatitude((float) location.getLatitude());
        event.setLongitude((float) location.getLongitude());
        event.setCoordinateProvider(getProvider(location));

    }

    /**
     * Queues the same event for every helper; only the service path differs, with {driverID}
     * replaced by the helper id, so helper 42 gets a path with 42 in that place. No log row is
     * written for these requests.
     */
    public void insertLocationInQueue(final HoursOfServiceEvent hoursOfServiceEvent) {
        runSafeHelperAction(new HelperAction() {
            @Override
            public void run(int helperId) throws MonetException {
                RequestBuilder requestBuilder = new RequestBuilder();
                String hosGeolocationService = AldariaServices.HOS_GEOLOCATION.getText().replace("{driverID}", String.valueOf(helperId));
                requestBuilder.setActionType(HOS_GEOLOCATION);
                requestBuilder.setService(hosGeolocationService);
                requestBuilder.setRequestBodySerialized(hoursOfServiceEvent);
                requestNetwork.makeAsyncRequest(requestBuilder.build());
            }
        });
    }

    /**
     * Posts the fix for one helper using a fresh event holding only the type, the time and the
     * location fields, so the original event is left unchanged.
     */
    private void requestSyncLocationUpdate(final HoursOfServiceEvent hoursOfServiceEvent, final Location location, int helperId) throws MonetException {
        HoursOfServiceEvent requestEvent = new HoursOfServiceEvent();
        requestEvent.setEventType(hoursOfServiceEvent.getEventType());
        requestEvent.setEventTime(hoursOfServiceEvent.getEventTime());
        updateLocationEvent(location, requestEvent);

        String hosGeolocationService = AldariaServices.HOS_GEOLOCATION.getText().replace("{driverID}", String.valueOf(helperId));
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActionType(HOS_GEOLOCATION);
        requestBuilder.setService(hosGeolocationService);
        requestBuilder.setRequestBodySerialized(requestEvent);

        // Sent synchronously on the caller's thread.
        requestNetwork.makeSyncRequest(requestBuilder.build());
    }

    /**
     * Maps the platform provider name: GPS and network map to their enum values, and any other
     * provider yields null.
     */
    private MobileGPSProvider getProvider(Location location) {
        return location.getProvider().equals(LocationManager.GPS_PROVIDER) ?
                MobileGPSProvider.GPS :  location.getProvider().equals(LocationManager.NETWORK_PROVIDER) ?
                MobileGPSProvider.NETWORK : null;
    }

    /**
     * Builds a Helper holding only the id; this is the form passed on wherever a helper is needed
     * here.
     */
    private Helper getHelper(int id){
        Helper helper = new Helper();
        helper.setId(id);
        return helper;
    }

    /**
     * Errors are logged, not rethrown. A failure for one helper does not skip the helpers after it.
     */
    private void runSafeHelperAction(HelperAction helperAction)  {
        // Per-helper failures are already caught inside runHelperAction, so only a MonetException
        // raised outside its loop reaches this catch.
        try {
            runHelperAction(helperAction);
        } catch (MonetException e) {
            logger.e("", e);
        }
    }

    /**
     * Reads the helper ids afresh on each call and runs the action for each in list order, on the
     * caller's thread.
     */
    private void runHelperAction(HelperAction helperAction) throws MonetException {
        List<Integer> helperIds = helperService.getHelperIds();
        for (Integer helperId : helperIds) {
            try {
                helperAction.run(helperId);
            } catch (MonetException e) {
                logger.e("", e);
            }
        }

    }

}
