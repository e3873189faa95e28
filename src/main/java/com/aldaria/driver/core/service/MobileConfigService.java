/*
 * Keeps one MobileConfig both in its table and in a field used as a cache. getMobileConfig serves
 * the cached object or loads the first row, and save replaces the stored rows and the cache
 * together. The cache belongs to each instance of this class.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.MobileConfigDao;
import com.aldaria.driver.core.domain.MobileConfig;
import com.aldaria.driver.core.network.MobileConfigNetwork;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

public class MobileConfigService extends GenericService<MobileConfig>{
    @Inject
    MobileConfigNetwork mobileConfigNetwork;
    @Inject
    MobileConfigDao mobileConfigDao;

    private MobileConfig mobileConfig;

    @Inject
    public MobileConfigService(){}

    public MobileConfig retrieveFromNetworkAndSave() throws MonetException {
        return mobileConfigNetwork.retrieveFromNetworkAndSave();
    }

    /**
     * Existing rows are deleted first so the table holds one config. The check may itself load the
     * cache from the database. The cache is set only after the write succeeds, and a failure is
     * logged.
     */
    public void save(MobileConfig mobileConfig){
        try {
            if(getMobileConfig() != null){
                deleteAll();
            }
            mobileConfigDao.createOrUpdate(mobileConfig);
            this.mobileConfig = mobileConfig;
        } catch (MonetException e) {
            Ln.e(e, "Error updating or creating Mobile Config");
        }
    }

    /**
     * Once loaded, the config is never re-read from the database. An empty table leaves the cache
     * null, so the next call queries again.
     */
    public MobileConfig getMobileConfig() {
        try {
            if (mobileConfig != null) {
                return mobileConfig;
            }

            mobileConfig = mobileConfigDao.queryForFirst();

            return mobileConfig;
        } catch (MonetException e) {
            Ln.e(e, "Error trying to get Mobile Config from Database");
        }
        return null;
    }

    /**
     * Counts the rows. A count error is printed and treated as having a config.
     */
    public boolean hasMobileConfig() {
        try {
            if (mobileConfigDao.countOf() == 0) {
                return false;
            }
        } catch (MonetException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * With no stored config, the answer defaults to true, so phone registration is asked for.
     */
    public boolean askPhoneRegistration() {
        return hasMobileConfig() ? getMobileConfig().isAskPhoneRegistration() : true;
    }


    @Override
    protected GenericDao<MobileConfig> getDao() {
        return mobileConfigDao;
    }
}
