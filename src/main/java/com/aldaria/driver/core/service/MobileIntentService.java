/*
 * Keeps the local copy of mobile intents in step with the server: retrieveMobileIntents fetches
 * the list over the network, and saveMobileIntents replaces every stored row with a given list.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.MobileIntentDao;
import com.aldaria.driver.core.domain.MobileIntent;
import com.aldaria.driver.core.network.MobileIntentNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class MobileIntentService extends GenericService<MobileIntent> {

    @Inject
    MobileIntentDao mobileIntentDao;
    @Inject
    MobileIntentNetwork mobileIntentNetwork;

    @Inject
    public MobileIntentService() {
    }

    public List<MobileIntent> retrieveMobileIntents() throws MonetException {
        return mobileIntentNetwork.retrieveMobileIntents();
    }

    /**
     * Clears the table before writing, so rows missing from the new list disappear; if a write
     * fails partway, the rows already written stay and the error is rethrown wrapped in a new
     * MonetException. An empty list leaves the table empty.
     */
    public void saveMobileIntents(List<MobileIntent> mobileIntents) throws MonetException {
        try {
            mobileIntentDao.deleteAll();

            for (MobileIntent mobileIntent : mobileIntents) {
                mobileIntentDao.createOrUpdate(mobileIntent);
            }
        } catch (MonetException e) {
            throw new MonetException(e);
        }
    }

    @Override
    protected GenericDao<MobileIntent> getDao() {
        return mobileIntentDao;
    }
}
