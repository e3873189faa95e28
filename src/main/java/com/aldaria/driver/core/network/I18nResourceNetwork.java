/*
 * Fetches translation resources for one locale by posting an example resource that names the
 * locale, a fixed module key and an update timestamp. The timestamp comes from shared preferences
 * only when the locale is already stored in the local locale table, which ties the request to
 * earlier local saves.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.dao.I18nLocaleDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.I18NResource;
import com.aldaria.driver.core.domain.ModuleKey;
import com.aldaria.driver.core.util.ArrayUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class I18nResourceNetwork extends GenericNetwork<I18NResource> {

    @Inject
    I18nLocaleDao i18nLocaleDao;

    @Inject
    public I18nResourceNetwork() {
        super(I18NResource.class);
    }

    public List<I18NResource> retrieveFromNetwork(I18NLocale locale)
            throws MonetException {
        try {
            I18NResource resourceFilter = new I18NResource();
            resourceFilter.setI18nlocale(locale);
            // The filter is filled in this order because setUpdateAt reads the locale set just
            // above; calling it before setI18nlocale would fail on a null locale.
            setModule(resourceFilter);
            setUpdateAt(resourceFilter);

            // clazzArray is the inherited array type, so the response is read as an array of
            // resources.
            I18NResource[] i18nResources = post(
                AldariaServices.GET_UPDATED_RESOURCES_BY_MODULE.getText(),
                resourceFilter, clazzArray
            );

            // A null or empty array leads to the empty list returned after the try block.
            if (!ArrayUtil.isEmpty(i18nResources)) {
                return Arrays.asList(i18nResources);
            }
        } catch (MonetException e) {
            logger.e("", e);
            throw e;
        }
        return Collections.emptyList();
    }

    /**
     * A locale not yet stored locally gets a null updatedAt, while a stored one gets the saved
     * resource timestamp from preferences.
     */
    private void setUpdateAt(I18NResource resource) throws MonetException {
        Date updatedAt = null;
        if (hasI18nLocale(resource)) {
            updatedAt = SharedPreferenceHelper.getDate(SharedPreferenceKey.RESOURCE_UPDATED_AT.getValue());
        }

        resource.setUpdatedAt(updatedAt);
    }

    private boolean hasI18nLocale(I18NResource resource) throws MonetException {
        // The resource's locale must be non-null, since its id is read to query the local table.
        return i18nLocaleDao.queryForId(resource.getI18nlocale().getId()) != null;
    }

    private void setModule(I18NResource resource) {
        com.aldaria.driver.core.domain.Module module =
                new com.aldaria.driver.core.domain.Module(ModuleKey.GREEN_MILE_DRIVER.getValue());
        resource.setModule(module);
    }
}
