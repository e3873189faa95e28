/*
 * Finds the ETA stops attached to a stop. It reads the eta_stop_id column of the StopListener link
 * rows for that stop and feeds it into an IN subquery on ETAStop. StopDao calls this after loading
 * stops to fill their listener collections.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.StopListener;
import com.aldaria.driver.core.logger.Logger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Singleton
public class StopListenerDao extends GenericDao<StopListener> {

    @Inject
    ETAStopDao etaStopDao;
    @Inject
    Logger logger;

    @Inject
    public StopListenerDao() {
        super(StopListener.class);
    }

    /**
     * Runs one query of the form ETAStop where _id IN (eta_stop_id of the listener rows with
     * stop_id = key). On failure it logs and returns an empty list, so the stop shows no
     * listeners.
     */
    public Collection<ETAStop> getEtaStopsByStopId(int key) {
        List<ETAStop> etaStopList;
        try {
            QueryBuilder<StopListener, Integer> stopListenerQB = queryBuilder();
            QueryBuilder<ETAStop, Integer> etaStopQB = etaStopDao.queryBuilder();
            // The subquery must return exactly one column for the IN clause, so the column is
            // chosen before the subquery is used.
            stopListenerQB.selectColumns("eta_stop_id");
            stopListenerQB.where().eq("stop_id", key);
            etaStopQB.where().in("_id", stopListenerQB);
            etaStopList = etaStopQB.query();
        } catch (MonetException | SQLException e) {
            logger.e("", e);
            etaStopList = Collections.emptyList();
        }
        return etaStopList;
    }
}
