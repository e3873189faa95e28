/*
 * Sends hours-of-service requests to the server through the inherited post calls: starting a duty,
 * creating an event on a service path the caller chooses, and fetching a driver's events. The
 * fetch builds a JSON criteria body in a private helper and appends a filter string to the event
 * path before posting. Each call passes the expected response class, so the reply is read back as
 * that type.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.RouteFilters;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.aldaria.driver.core.domain.Type;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Singleton
public class HoursOfServiceEventNetwork extends GenericNetwork<HoursOfServiceEvent> {

    public HoursOfServiceEventNetwork() {
        super(HoursOfServiceEvent.class);
    }

    public HoursOfService startDuty(HoursOfService hos) throws MonetException {
        return post(AldariaServices.HOS_START_DUTY.getText(), hos, HoursOfService.class);
    }

    public HoursOfServiceEvent[] retrieveFirstHOSEvent(int driverId) throws MonetException {
        // The filter is built from the count 1 and the configured HOS event field list, then
        // appended to the event service path.
        String filter = filterUtil.create(1, RouteFilters.HOS_EVENT_FIELDS);
        String criteria = createFilterCriteriaToEvent(driverId);
        return post(AldariaServices.HOS_EVENT.getText() + filter, criteria, HoursOfServiceEvent[].class);
    }

    /**
     * The caller supplies the full service path, so the same method serves any event endpoint that
     * accepts and returns a single event.
     */
    public HoursOfServiceEvent createEvent(String service, HoursOfServiceEvent event) throws MonetException {
        return post(service, event, HoursOfServiceEvent.class);
    }

    /**
     * Serializes one criteria with a single AND clause, hos.driver.id equal to driverId, and a
     * sort on eventTime ascending, so the earliest events come first; for driver 12 the clause
     * compares hos.driver.id with 12.
     */
    private String createFilterCriteriaToEvent(int driverId) throws MonetException {
        MonetCriteria outer = new MonetCriteria();
        MonetCriteria criteriaChain = new MonetCriteria();

        List<MonetCriteria> and = new ArrayList<>();
        MonetCriteria criteriaHOS = new MonetCriteria();
        MonetCriteria criteriaEventTime = new MonetCriteria();

        criteriaHOS.setAttr("hos.driver.id");
        criteriaHOS.setEq(driverId);
        and.add(criteriaHOS);

        criteriaChain.setAnd(and);

        criteriaEventTime.setAttr("eventTime");
        criteriaEventTime.setType(Type.ASC);

        outer.setCriteriaChain(Collections.singletonList(criteriaChain));
        outer.setSort(Collections.singletonList(criteriaEventTime));

        return SerializerUtil.objectToString(outer);
    }
}
