/*
 * Records which reason code the driver picked for a delivery, and keeps the reason-code slots of
 * an AbstractDelivery consistent with each other. setReasonCode looks the code up by id in
 * ReasonCodeDao. Based on the code type, it writes the code into one slot and clears the slots
 * that type excludes. Every type except DAMAGED_REASON_CODE also clears the three damaged sizes.
 * The service is a Guice singleton, and the setter lets the DAO be replaced outside injection.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.ReasonCodeDao;
import com.aldaria.driver.core.domain.AbstractDelivery;
import com.aldaria.driver.core.domain.ReasonCode;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

@Singleton
public class AbstractDeliveryService {

    @Inject
    ReasonCodeDao reasonCodeDao;

    public void setReasonCode(AbstractDelivery abstractDelivery, final Integer index, ReasonCodeType codeType) {
        ReasonCode justSelectedCode = null;
        // If the lookup throws, the error is logged and justSelectedCode stays null. The switch
        // still runs, so the chosen slot is cleared rather than filled.
        try {
            justSelectedCode = reasonCodeDao.queryForId(index);
        } catch (MonetException e) {
            Ln.e(e);
        }
        switch (codeType) {
            case DELIVERY_REASON_CODE:
                abstractDelivery.setDamagedReasonCode(null);
                abstractDelivery.setShortReasonCode(null);
                abstractDelivery.setOverReasonCode(null);
                abstractDelivery.setPickupReasonCode(null);
                abstractDelivery.setDeliveryReasonCode(justSelectedCode);
                removeDamagedSizes(abstractDelivery);
                break;
            case PICKUP_REASON_CODE:
                abstractDelivery.setShortReasonCode(null);
                abstractDelivery.setOverReasonCode(null);
                abstractDelivery.setDamagedReasonCode(null);
                abstractDelivery.setDeliveryReasonCode(null);
                abstractDelivery.setPickupReasonCode(justSelectedCode);
                removeDamagedSizes(abstractDelivery);
                break;
            case SHORT_REASON_CODE:
            // Undeliverable codes share the short-reason slot: both types store the code through
            // setShortReasonCode, and both clear the other four slots.
            case UNDELIVERABLE_REASON_CODE:
                abstractDelivery.setDamagedReasonCode(null);
                abstractDelivery.setDeliveryReasonCode(null);
                abstractDelivery.setPickupReasonCode(null);
                abstractDelivery.setOverReasonCode(null);
                abstractDelivery.setShortReasonCode(justSelectedCode);
                removeDamagedSizes(abstractDelivery);
                break;
            case OVER_REASON_CODE:
                abstractDelivery.setShortReasonCode(null);
                abstractDelivery.setDeliveryReasonCode(null);
                abstractDelivery.setPickupReasonCode(null);
                abstractDelivery.setOverReasonCode(justSelectedCode);
                abstractDelivery.setDamagedReasonCode(null);
                removeDamagedSizes(abstractDelivery);
                break;
            // Damaged codes clear only the delivery and pickup slots. Any short or over code, and
            // the damaged sizes, stay set alongside the damaged code.
            case DAMAGED_REASON_CODE:
                abstractDelivery.setDeliveryReasonCode(null);
                abstractDelivery.setPickupReasonCode(null);
                abstractDelivery.setDamagedReasonCode(justSelectedCode);
            default:
                break;
        }
    }

    private void removeDamagedSizes(AbstractDelivery abstractDelivery) {
        abstractDelivery.setDamagedSize1(null);
        abstractDelivery.setDamagedSize2(null);
        abstractDelivery.setDamagedSize3(null);
    }

    public void setReasonCodeDao(ReasonCodeDao reasonCodeDao) {
        this.reasonCodeDao = reasonCodeDao;
    }
}
