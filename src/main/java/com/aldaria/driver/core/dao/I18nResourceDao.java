/*
 * Injectable singleton data-access object for I18NResource rows, with all behaviour inherited from
 * GenericDao.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.I18NResource;

@Singleton
public class I18nResourceDao extends GenericDao<I18NResource> {
    @Inject
    public I18nResourceDao() {
        super(I18NResource.class);
    }
}
