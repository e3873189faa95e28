/*
 * Fetches translated resources for a given locale from the network and reports whether any are
 * stored locally. Generic storage goes through i18nResourceDao via getDao.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.I18nResourceDao;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.I18NResource;
import com.aldaria.driver.core.network.I18nResourceNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class I18NResourceService extends GenericService<I18NResource> {

    @Inject
    I18nResourceDao i18nResourceDao;

    @Inject
    I18nResourceNetwork i18nResourceNetwork;

    @Inject
    public I18NResourceService() {
    }

    public List<I18NResource> retrieveFromNetwork(I18NLocale locale) throws MonetException {
        return i18nResourceNetwork.retrieveFromNetwork(locale);
    }

    public boolean hasI18nResource() {
        try {
            // Only a count of zero gives false. A failed count is logged and reported as true, so
            // callers then treat resources as present.
            if (i18nResourceDao.countOf() == 0) {
                return false;
            }
        } catch (MonetException e) {
            logger.e("", e);
        }
        return true;
    }

    @Override
    protected GenericDao<I18NResource> getDao() {
        return i18nResourceDao;
    }
}
