/*
 * Sends hours-of-service data to the server through HoursOfServiceEventNetwork, with the DAO used
 * only for generic local persistence. retrieveStartDutyEventByDriver fetches a driver's first
 * event asynchronously, delivering on the Android main thread. startDuty builds a minimal
 * HoursOfService request holding a single ON_DUTY event and posts it synchronously, letting
 * MonetException propagate.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.HoursOfServiceEventDao;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.network.HoursOfServiceEventNetwork;
import com.aldaria.driver.core.util.ArrayUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Singleton
public class HoursOfServiceEventService extends GenericService<HoursOfServiceEvent> {

    @Inject
    HoursOfServiceEventDao hoursOfServiceEventDao;
    @Inject
    HoursOfServiceEventNetwork hoursOfServiceEventNetwork;


    public HoursOfServiceEvent createEvent(String companyName, HoursOfServiceEvent event) throws MonetException {
        return hoursOfServiceEventNetwork.createEvent(companyName, event);
    }


    @Override
    protected GenericDao<HoursOfServiceEvent> getDao() {
        return hoursOfServiceEventDao;
    }

    public Observable<HoursOfServiceEvent> retrieveStartDutyEventByDriver(final int driverId) {
        return Observable.create(new Observable.OnSubscribe<HoursOfServiceEvent>() {
            @Override
            public void call(Subscriber<? super HoursOfServiceEvent> subscriber) {
                try {
                    HoursOfServiceEvent[] retrievedEvents = hoursOfServiceEventNetwork.retrieveFirstHOSEvent(driverId);
                    // An empty or null array is emitted as a null item rather than skipped, so
                    // subscribers always get one onNext on success.
                    subscriber.onNext(ArrayUtil.isEmpty(retrievedEvents) ? null : retrievedEvents[0]);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                // There is no return after onError, so onCompleted is also called on the error
                // path.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public HoursOfService startDuty(int driverId, int hoursOfServiceTypeId, Date startDutyTime) throws MonetException {
        HoursOfService hoursOfService = createHOSToStartDutyRequest(driverId, hoursOfServiceTypeId, startDutyTime);
        return hoursOfServiceEventNetwork.startDuty(hoursOfService);
    }

    /**
     * The driver and type objects carry only their IDs, enough to reference existing records. For
     * example, driverId 7, type 2 and time t give a request for driver 7 with type 2 and one
     * ON_DUTY event at t. The event list is an immutable singleton.
     */
    private HoursOfService createHOSToStartDutyRequest(int driverId, int hoursOfServiceTypeId, Date startDutyTime) {
        final HoursOfServiceType hosType = new HoursOfServiceType();
        hosType.setId(hoursOfServiceTypeId);

        final Driver driver = new Driver();
        driver.setId(driverId);

        final HoursOfServiceEvent startDutyEvent = new HoursOfServiceEvent();
        startDutyEvent.setEventType(HoursOfServiceEventType.ON_DUTY);
        startDutyEvent.setEventTime(startDutyTime);

        final HoursOfService hoursOfService = new HoursOfService();
        hoursOfService.setDriver(driver);
        hoursOfService.setEvents(Collections.singletonList(startDutyEvent));
        hoursOfService.setHoursOfServiceType(hosType);
        return hoursOfService;
    }
}
