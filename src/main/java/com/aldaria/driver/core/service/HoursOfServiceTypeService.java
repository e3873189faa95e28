/*
 * Keeps the local table of hours-of-service types in step with the network copy and derives event
 * durations from the type attached to the current hours of service. The type is read through
 * hoursOfServiceService, so the duration methods depend on that service having a current record.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.HoursOfServiceTypeDao;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.network.HoursOfServiceTypeNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import org.joda.time.Duration;

import roboguice.util.Ln;

@Singleton
public class HoursOfServiceTypeService extends GenericService<HoursOfServiceType> {

    @Inject
    HoursOfServiceService hoursOfServiceService;

    @Inject
    HoursOfServiceTypeDao hoursOfServiceTypeDao;

    @Inject
    HoursOfServiceTypeNetwork hoursOfServiceTypeNetwork;

    @Inject
    public HoursOfServiceTypeService() {
    }

    public void getTypesFromNetworkAndSave() throws MonetException {
        try {
            // Fetching before deleteAll means a network failure throws before the stored types are
            // cleared. The error is logged and then rethrown to the caller.
            List<HoursOfServiceType> types = retrieveHoursOfServiceTypesFromNetwork();
            deleteAll();
            createOrUpdate(types);
        } catch (MonetException e) {
            Ln.e(e, "Error retrieving types from network and saving...");
            throw e;
        }
    }

    public List<HoursOfServiceType> retrieveHoursOfServiceTypesFromNetwork() throws MonetException {
        return hoursOfServiceTypeNetwork.retrieveHoursOfServiceTypesFromNetwork();
    }

    @Override
    protected GenericDao<HoursOfServiceType> getDao() {
        return hoursOfServiceTypeDao;
    }

    public HoursOfServiceType getCurrentHoursOfServiceType() {
        // Follows the current hours-of-service record to its type; no lookup in the local type
        // table is made.
        return hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType();
    }

    public long getHoursOfServiceBreakDurationEventInMillis() throws MonetException {
        HoursOfServiceType actualHoursOfServiceType = getCurrentHoursOfServiceType();
        // Minutes from the current type become milliseconds, so 30 minutes gives 1,800,000 ms. The
        // lunch duration below is derived the same way.
        Duration breakDuration = Duration.standardMinutes(actualHoursOfServiceType.getBreakTimeDurationMinutes());
        return breakDuration.getMillis();
    }

    public long getHoursOfServiceLunchDurationEventInMillis() throws MonetException {
        HoursOfServiceType actualHoursOfServiceType = getCurrentHoursOfServiceType();
        Duration lunchDuration = Duration.standardMinutes(actualHoursOfServiceType.getLunchTimeDurationMinutes());
        return lunchDuration.getMillis();
    }

}
