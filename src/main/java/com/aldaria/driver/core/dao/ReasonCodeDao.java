/*
 * Reads reason codes one category at a time and persists incoming batches. Each getter filters on
 * a single boolean column (SHORT, OVER, DAMAGED, PICKUP or DELIVERY) and sorts by description
 * regardless of letter case. On a database error a getter logs it and returns an empty list, so
 * callers never get null from them. createOrUpdateReasonCode is the only method that hands errors
 * back to the caller.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.ReasonCode;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Singleton
public class ReasonCodeDao extends GenericDao<ReasonCode> {

    @Inject
    public ReasonCodeDao() {
        super(ReasonCode.class);
    }

    public List<ReasonCode> getShortReasonCodes() {
        List<ReasonCode> reasonCodes;
        try {
            // Sorting on UPPER(description) orders codes without regard to letter case, so for
            // example "broken" is placed before "Damaged".
            reasonCodes = queryBuilder().orderByRaw("UPPER(description)").where()
                    .eq("SHORT", true).query();
        } catch (SQLException | MonetException e) {
            logger.e("Error get reason codes in short", e);
            // An empty list on failure lets callers iterate the result without a null check,
            // though it looks the same as a category with no codes.
            reasonCodes = Collections.emptyList();
        }
        return reasonCodes ;
    }

    public List<ReasonCode> getOverReasonCodes() {
        List<ReasonCode> reasonCodes;
        try {
            reasonCodes = queryBuilder().orderByRaw("UPPER(description)").where()
                    .eq("OVER", true).query();
        } catch (SQLException | MonetException e) {
            logger.e("Error get reason codes in short", e);
            reasonCodes = Collections.emptyList();
        }
        return reasonCodes ;
    }

    public List<ReasonCode> getDamagedReasonCodes() {
        List<ReasonCode> reasonCodes;
        try {
            reasonCodes = queryBuilder().orderByRaw("UPPER(description)").where()
                    .eq("DAMAGED", true).query();
        } catch (SQLException | MonetException e) {
            logger.e("Error get reason codes in short", e);
            reasonCodes = Collections.emptyList();
        }
        return reasonCodes ;
    }

    public List<ReasonCode> getPickupReasonCodes() {
        List<ReasonCode> reasonCodes;
        try {
            reasonCodes = queryBuilder().orderByRaw("UPPER(description)").where().eq("PICKUP", true).query();
        } catch (SQLException | MonetException e) {
            logger.e("Error get reason codes in short", e);
            reasonCodes = Collections.emptyList();
        }
        return reasonCodes ;
    }

    public List<ReasonCode> getDeliveryReasonCodes() {
        List<ReasonCode> reasonCodes;
        try {
            reasonCodes = queryBuilder().orderByRaw("UPPER(description)").where().eq("DELIVERY", true).query();
        } catch (SQLException | MonetException e) {
            logger.e("Error get reason codes in short", e);
            reasonCodes = Collections.emptyList();
        }
        return reasonCodes ;
    }

    /**
     * Persists the whole collection through the base createOrUpdate. A failure is logged and then
     * rethrown wrapped in a new MonetException, so unlike the getters the caller must handle it.
     */
    public void createOrUpdateReasonCode(final Collection<ReasonCode> reasonCodes) throws MonetException {
        try {
            createOrUpdate(reasonCodes);
        } catch (MonetException e) {
            logger.e("Error to persist reasonCodes", e);
            throw new MonetException(e);
        }

    }

}
