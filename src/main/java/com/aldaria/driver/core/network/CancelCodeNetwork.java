/*
 * Downloads the cancel codes that are enabled. It sends a CancelCode example with only enabled set
 * to true through the inherited findByExample query and returns the matches as a list.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.CancelCode;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CancelCodeNetwork extends GenericNetwork<CancelCode> {

    @Inject
    public CancelCodeNetwork() {
        super(CancelCode.class);
    }

    public List<CancelCode> requestCancelCodes() throws MonetException {

        try {
            CancelCode example = new CancelCode();
            example.setEnabled(true);
            CancelCode[] cancelReasons = findByExample(example);
            // A null or empty result falls through to the immutable empty list at the end. A
            // MonetException is logged and rethrown as a new one that keeps the original message
            // and cause and adds a message key.
            if (cancelReasons != null && cancelReasons.length > 0) {
                return Arrays.asList(cancelReasons);
            }
        } catch (MonetException e) {
            logger.e("Error to request List of CancelCodes", e);
            throw new MonetException(e.getMessage(), "Route.erroDownloadCancelReasons", e);
        }
        return Collections.emptyList();
    }

}
