/*
 * Fetches the single Configuration object from the GET_CONFIGURATION service path through
 * GenericNetwork's get override, which on a redirect retries only if the redirect helper accepts
 * it.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.AldariaServices;
import com.solberen.webclient.exception.MonetException;

public class ConfigurationNetwork extends GenericNetwork<CancelCode> {

    @Inject
    public ConfigurationNetwork() {
        super(CancelCode.class);
    }

    public Configuration retrieveFromNetwork() throws MonetException {
        try {
            return get(AldariaServices.GET_CONFIGURATION.getText(), Configuration.class);
        } catch (MonetException e) {
            logger.e("Error on trying to queryAllRequests the configurations from the server", e);
            throw new MonetException(e);
        }
    }

}
