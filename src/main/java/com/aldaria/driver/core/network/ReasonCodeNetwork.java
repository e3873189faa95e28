/*
 * Fetches the enabled reason codes from the server by example query, returning an empty list when
 * none come back and logging and rethrowing request failures.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.ReasonCode;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReasonCodeNetwork extends GenericNetwork<ReasonCode> {

    @Inject
    public ReasonCodeNetwork() {
        super(ReasonCode.class);
    }

    public List<ReasonCode> requestReasonCodes() throws MonetException {
        try {
            ReasonCode requestReasonCode = new ReasonCode();
            // The example only sets enabled, so the query matches on that field alone.
            requestReasonCode.setEnabled(true);

            ReasonCode[] reasonCodes = findByExample(requestReasonCode);
            // Null and empty results both fall through to the empty list after the try block.
            if (reasonCodes != null && reasonCodes.length > 0) {
                return Arrays.asList(reasonCodes);
            }
        } catch (MonetException e) {
            logger.e("Error to request List of ReasonCodes", e);
            throw e;
        }
        return Collections.emptyList();
    }
}
