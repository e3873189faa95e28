/*
 * Loads enabled undeliverable reason codes by sending an example object with only enabled set
 * through the inherited findByExample query. A null or empty response becomes an empty list, while
 * a MonetException is logged and rethrown so callers still see the failure.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.UndeliverableCode;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Network class responsible for requesting undeliverable reason codes objects.
 */
public class UndeliverableCodeNetwork extends GenericNetwork<UndeliverableCode> {

    @Inject
    public UndeliverableCodeNetwork() {
        super(UndeliverableCode.class);
    }

    public List<UndeliverableCode> requestUndeliverableCodes() throws MonetException {
        try {
            final UndeliverableCode requestUndeliverableCode = new UndeliverableCode();
            // Query by example: only the enabled flag is set, so it alone narrows the results.
            requestUndeliverableCode.setEnabled(true);
            final UndeliverableCode[] undeliverableCodes = findByExample(requestUndeliverableCode);
            if (undeliverableCodes != null && undeliverableCodes.length > 0) {
                // Fixed-size list view backed by the response array.
                return Arrays.asList(undeliverableCodes);
            }
        } catch (MonetException e) {
            logger.e("Error to request List of UndeliverableCodes", e);
            throw e;
        }
        return Collections.emptyList();
    }

}
