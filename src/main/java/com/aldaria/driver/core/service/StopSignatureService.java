/*
 * Reads and stores stop signatures through their DAO, keeping one signature per stop by deleting
 * the old one before saving.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.StopSignatureDao;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopSignature;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

@Singleton
public class StopSignatureService extends GenericService<StopSignature> {

    @Inject StopSignatureDao stopSignatureDao;

    @Inject
    public StopSignatureService() {
    }

    public StopSignature getSignatureByStopId(Integer stopId) {
        return stopSignatureDao.getSignatureByStopId(stopId);
    }

    /**
     * The stop must be set on the signature. Errors are logged and not rethrown, so the caller
     * cannot tell whether the delete or the save happened.
     */
    public void createUniqueSignatureByStop(StopSignature stopSignature) {
        try {
            stopSignatureDao.deleteSignatureByStopId(stopSignature.getStop().getId());
            stopSignatureDao.createOrUpdate(stopSignature);
        } catch (MonetException e) {
            Ln.e(e);
        }
    }

    /**
     * True when a signature row exists for the stop's id.
     */
    public boolean hasStopSignature(Stop stop){
        return getSignatureByStopId(stop.getId()) != null;
    }

    @Override
    protected GenericDao<StopSignature> getDao() {
        return stopSignatureDao;
    }
}
