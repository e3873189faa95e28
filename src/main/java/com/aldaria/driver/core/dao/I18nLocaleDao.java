/*
 * Injectable singleton data-access object for I18NLocale rows, with all behaviour inherited from
 * GenericDao.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.I18NLocale;

@Singleton
public class I18nLocaleDao extends GenericDao<I18NLocale> {

    @Inject
    public I18nLocaleDao() {
        super(I18NLocale.class);
    }

}
