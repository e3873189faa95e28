/*
 * Reads and stores cancel codes, sorting them by description and wrapping failures from the
 * generic DAO.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.logger.Logger;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class CancelCodeDao extends GenericDao<CancelCode> {
    @Inject
    Logger logger;

    @Inject
    public CancelCodeDao() {
        super(CancelCode.class);
    }

    public List<CancelCode> getOrderlyReasons() {
        List<CancelCode> cancelCodes;

        try {
            // UPPER makes the sort ignore case, so apple comes before Banana. Any error is logged
            // and gives an empty list.
            cancelCodes = queryBuilder().orderByRaw("UPPER(description)").query();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error to get CancelCodes");
            cancelCodes = Collections.emptyList();
        }

        return cancelCodes;
    }

    public void createOrUpdateCancelCodes(Collection<CancelCode> cancelCodes) throws MonetException {
        try {
            createOrUpdate(cancelCodes);
        } catch (MonetException e) {
            logger.e("Error to persist cancelCodes", e);
            throw new MonetException(e);
        }
    }
}
