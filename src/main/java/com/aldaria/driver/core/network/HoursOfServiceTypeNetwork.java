/*
 * Fetches the list of hours-of-service types from the server and returns it as a list, logging and
 * rethrowing any request failure.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HoursOfServiceTypeNetwork extends GenericNetwork<HoursOfServiceType> {

    @Inject
    public HoursOfServiceTypeNetwork() {
        super(HoursOfServiceType.class);
    }

    public List<HoursOfServiceType> retrieveHoursOfServiceTypesFromNetwork()
            throws MonetException {
        try {
            HoursOfServiceType[] hoursOfServiceTypes = list();
            // A null response falls through to the empty list below, while a non-null array is
            // wrapped in a fixed-size list backed by it.
            if (hoursOfServiceTypes != null) {
                return Arrays.asList(hoursOfServiceTypes);
            }
        } catch (MonetException e) {
            // The failure is logged here and still thrown, so callers must handle it too.
            logger.e("Error retrieving Hours Of Service Types", e);
            throw e;
        }
        return Collections.emptyList();
    }
}
