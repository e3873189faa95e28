/*
 * Fetches locales from the network, stores them locally and answers whether locales exist. A
 * locale added with insert is written to the DAO first and then registered on the shared Session,
 * so the Session only gains locales whose write succeeded.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.I18nLocaleDao;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.network.I18nLocaleNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.util.Ln;

@Singleton
public class I18NLocaleService extends GenericService<I18NLocale> {

    @Inject
    I18nLocaleDao i18nLocaleDao;

    @Inject
    I18nLocaleNetwork i18nLocaleNetwork;

    @Inject
    public I18NLocaleService() {
    }

    public List<I18NLocale> retrieveFromNetwork() throws MonetException {
        return i18nLocaleNetwork.retrieveFromNetwork();
    }

    public void insert(I18NLocale locale) {
        try {
            i18nLocaleDao.create(locale);
            Session.getSession().addI18nLocale(locale);
        } catch (MonetException e) {
            Ln.e(e, "Error when create locale.");
        }
    }

    public I18NLocale getCurrentLocale() {
        I18NLocale locale = null;
        try {
            // The first stored locale counts as the current one. The result is null when the table
            // is empty or the query fails.
            locale = i18nLocaleDao.queryForFirst();
        } catch (MonetException e) {
            Ln.e(e, "Error retrieving current locale");
        }
        return locale;
    }

    public boolean hasI18nLocale() {
        try {
            // Only a count of zero gives false. If counting fails, the error is logged and true is
            // returned.
            if (i18nLocaleDao.countOf() == 0) {
                return false;
            }
        } catch (MonetException e) {
            Ln.e(e, "Error Error to count locales");
        }
        return true;
    }

    public boolean hasI18nLocale(int localeId) {
        boolean result = false;
        try {
            // Gives false both for an unknown id and when the lookup fails.
            result = i18nLocaleDao.queryForId(localeId) != null;
        } catch (MonetException e) {
            Ln.e(e, "Locale does not exists");
        }
        return result;
    }

    @Override
    protected GenericDao<I18NLocale> getDao() {
        return i18nLocaleDao;
    }
}
