/*
 * Fetches mobile intents with the inherited list call, turning a null response into an empty list.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.MobileIntent;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MobileIntentNetwork extends GenericNetwork<MobileIntent> {

    @Inject
    public MobileIntentNetwork() {
        super(MobileIntent.class);
    }

    public List<MobileIntent> retrieveMobileIntents() throws MonetException {
        MobileIntent[] intents = list();
        // The non-null case returns a fixed-size list backed by the response array.
        return intents == null ? Collections.<MobileIntent>emptyList() : Arrays.asList(intents);
    }
}
