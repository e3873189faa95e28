/*
 * Fetches the available locales from the server, returning an empty list when nothing usable comes
 * back and logging and rethrowing request failures.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.I18NLocale;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class I18nLocaleNetwork extends GenericNetwork<I18NLocale> {

    @Inject
    public I18nLocaleNetwork() {
        super(I18NLocale.class);
    }

    public List<I18NLocale> retrieveFromNetwork()
            throws MonetException {
        try {
            I18NLocale[] locales = list();
            // Both a null and a zero-length array end in the shared empty list, so callers never
            // receive null.
            if (locales != null && locales.length > 0) {
                return Arrays.asList(locales);
            }
        } catch (MonetException e) {
            // Logging does not swallow the error; it is rethrown unchanged.
            logger.e("Error when retrieving locales from network.", e);
            throw e;
        }
        return Collections.emptyList();
    }
}
