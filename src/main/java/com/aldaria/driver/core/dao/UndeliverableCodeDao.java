/*
 * Reads undeliverable codes for two situations, redelivery and return, and saves codes in bulk.
 * Both readers include codes of type BOTH, sort case-insensitively by description, and turn any
 * failure into a logged empty list, so callers get an empty list rather than an exception.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.UndeliverableCode;
import com.j256.ormlite.stmt.Where;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Singleton
public class UndeliverableCodeDao extends GenericDao<UndeliverableCode> {

    @Inject
    public UndeliverableCodeDao() {
        super(UndeliverableCode.class);
    }

    /**
     * Takes codes of type BOTH or BACK_LATTER. UPPER on description makes the ordering ignore
     * case, so "apple" sorts before "Box", where a plain byte order would put "Box" first.
     */
    public List<UndeliverableCode> getRedeliveryUndeliverableCodes() {
        List<UndeliverableCode> undeliverableCodes;
        try {
            Where<UndeliverableCode, Integer> codeWhere = queryBuilder()
                    .orderByRaw("UPPER(description)")
                    .where()
                    .eq("type", UndeliverableCode.UndeliverableCodeType.BOTH.value())
                    .or()
                    .eq("type", UndeliverableCode.UndeliverableCodeType.BACK_LATTER.value());
            undeliverableCodes = codeWhere.query();
        } catch (SQLException | MonetException e) {
            logger.e("Error to query UndeliverableCodes", e);
            undeliverableCodes = Collections.emptyList();
        }
        return undeliverableCodes;
    }

    /**
     * Works the same way as the redelivery list, but pairs BOTH with UNSUCCESSFULL instead of
     * BACK_LATTER.
     */
    public List<UndeliverableCode> getReturnUndeliverableCodes() {
        List<UndeliverableCode> undeliverableCodes;
        try {
            Where<UndeliverableCode, Integer> codeWhere = queryBuilder()
                    .orderByRaw("UPPER(description)")
                    .where()
                    .eq("type", UndeliverableCode.UndeliverableCodeType.BOTH.value())
                    .or()
                    .eq("type", UndeliverableCode.UndeliverableCodeType.UNSUCCESSFULL.value());
            undeliverableCodes = codeWhere.query();
        } catch (SQLException | MonetException e) {
            logger.e("Error to query UndeliverableCodes", e);
            undeliverableCodes = Collections.emptyList();
        }
        return undeliverableCodes;
    }

    /**
     * Failures are logged at debug level and rethrown wrapped in a new MonetException around the
     * original one.
     */
    public void createOrUpdateUndeliverableCodes(Collection<UndeliverableCode> undeliverableCodes) throws MonetException {
        try {
            createOrUpdate(undeliverableCodes);
        } catch (MonetException e) {
            logger.d("Error to persist undeliverableCodes", e);
            throw new MonetException(e);
        }
    }
}
