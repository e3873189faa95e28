/*
 * Downloads the delay types that are enabled. It sends a DelayType example with only enabled set
 * to true through the inherited findByExample query and returns the matches as a list.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.DelayType;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DelayTypeNetwork extends GenericNetwork<DelayType> {

    @Inject
    public DelayTypeNetwork() {
        super(DelayType.class);
    }

    public List<DelayType> requestDelayReasons() throws MonetException {
        try {
            DelayType criteria = new DelayType();
            criteria.setEnabled(true);
            DelayType[] delays = findByExample(criteria);
            // A null or empty result falls through to the immutable empty list below. A
            // MonetException is logged and rethrown as a new one that keeps the message and cause
            // and adds a message key.
            if (delays != null && delays.length > 0) {
                return Arrays.asList(delays);
            }
        } catch (MonetException e) {
            logger.e("Error requesting the delay reasons", e);
            throw new MonetException(e.getMessage(), "Route.erroDownloadingDelayReasons", e);
        }
        return Collections.emptyList();
    }

}
