/*
 * Fetches cancel codes from the server through CancelCodeNetwork, stores them with CancelCodeDao,
 * and serves them back for selection. The network calls pass a MonetException on to the caller.
 * The lookup by id and getAll instead log the failure and return null or an empty list.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.CancelCodeDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.network.CancelCodeNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class CancelCodeService extends GenericService<CancelCode> {

    @Inject
    CancelCodeDao cancelCodeDao;

    @Inject
    CancelCodeNetwork cancelCodeNetwork;

    @Inject public CancelCodeService() {}

    public List<CancelCode> requestCancelCodes() throws MonetException {
        return cancelCodeNetwork.requestCancelCodes();
    }

    /**
     * The table is cleared only after the request returns, so a failed request keeps the stored
     * cancel codes.
     */
    public void requestAndPersistCancelCodes() throws MonetException {
        List<CancelCode> cancelCodes = requestCancelCodes();
        deleteAll();
        cancelCodeDao.createOrUpdateCancelCodes(cancelCodes);
    }

    /**
     * Returns null when the query throws, so callers must handle a null code.
     */
    public CancelCode queryCancelCodeById(Integer index) {
        CancelCode cancelCode = null;
        try {
            cancelCode = cancelCodeDao.queryForId(index);
        } catch (MonetException e) {
            Ln.e(e, "Error to get CancleCode");
        }
        return cancelCode;
    }

    @Override
    protected GenericDao<CancelCode> getDao() {
        return cancelCodeDao;
    }


    public List<CancelCode> getAll() {
        List<CancelCode> cancelCodes;
        try {
            cancelCodes = cancelCodeDao.queryForAll();
        } catch (MonetException e) {
            Ln.e(e, "Error to get CancelCodes");
            cancelCodes = Collections.emptyList();
        }
        return cancelCodes;
    }

    public List<CancelCode> getOrderlyReasons() {
        return cancelCodeDao.getOrderlyReasons();
    }
}
