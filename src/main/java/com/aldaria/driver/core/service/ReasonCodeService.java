/*
 * Serves reason codes to the rest of the app: requestReasonCodes fetches them from the network
 * layer, and requestAndPersistReasonCodes replaces the local table with a fresh fetch. The
 * per-kind getters read stored codes through the DAO, and getReasonCodesByType maps a
 * ReasonCodeType to one of those getters. getDao hands the same DAO to GenericService.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.ReasonCodeDao;
import com.aldaria.driver.core.domain.ReasonCode;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.network.ReasonCodeNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.List;

@Singleton
public class ReasonCodeService extends GenericService<ReasonCode>  {

    @Inject ReasonCodeDao reasonCodeDao;
    @Inject ReasonCodeNetwork reasonCodeNetwork;

    @Inject
    public ReasonCodeService(){}

    /**
     * Goes straight to the network with no local caching, and failures surface to the caller as
     * MonetException.
     */
    public List<ReasonCode> requestReasonCodes() throws MonetException {
        return reasonCodeNetwork.requestReasonCodes();
    }

    /**
     * The local table is cleared only after the request returns, so a failed request keeps the
     * stored reason codes.
     */
    public void requestAndPersistReasonCodes() throws MonetException {
        List<ReasonCode> reasonCodes = requestReasonCodes();
        deleteAll();
        // Runs after deleteAll, so the table ends up holding only the codes from this request.
        reasonCodeDao.createOrUpdateReasonCode(reasonCodes);
    }

    public List<ReasonCode> getShortReasonCodes(){
        return reasonCodeDao.getShortReasonCodes();
    }

    public List<ReasonCode> getOverReasonCodes(){
        return reasonCodeDao.getOverReasonCodes();
    }

    public List<ReasonCode> getDamagedReasonCodes(){
        return reasonCodeDao.getDamagedReasonCodes();
    }

    public List<ReasonCode> getPickupReasonCodes(){
        return reasonCodeDao.getPickupReasonCodes();
    }

    public List<ReasonCode> getDeliveryReasonCodes(){
        return reasonCodeDao.getDeliveryReasonCodes();
    }

    public List<ReasonCode> getReasonCodesByType(ReasonCodeType reasonCodeType) {
        List<ReasonCode> reasonCodes;
        switch (reasonCodeType) {
            case PICKUP_REASON_CODE:
                reasonCodes = getPickupReasonCodes();
                break;
            case DELIVERY_REASON_CODE:
                reasonCodes = getDeliveryReasonCodes();
                break;
            case UNDELIVERABLE_REASON_CODE:
            // UNDELIVERABLE falls through to SHORT, so both types offer the same list of codes.
            case SHORT_REASON_CODE:
                reasonCodes = getShortReasonCodes();
                break;
            case OVER_REASON_CODE:
                reasonCodes = getOverReasonCodes();
                break;
            case DAMAGED_REASON_CODE:
                reasonCodes = getDamagedReasonCodes();
                break;
            // Any type without a case gets an immutable empty list rather than null, while a null
            // type throws NullPointerException at the switch.
            default:
                reasonCodes = Collections.emptyList();
        }
        return reasonCodes;
    }

    @Override
    protected GenericDao<ReasonCode> getDao() {
        return reasonCodeDao;
    }
}
