/*
 * Looks up and deletes the signature stored for a stop by its stopId column. Both methods log
 * failures through Ln and do not throw, so callers get null or nothing back.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.StopSignature;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

import roboguice.util.Ln;

@Singleton
public class StopSignatureDao extends GenericDao<StopSignature> {

    @Inject
    public StopSignatureDao() {
        super(StopSignature.class);
    }

    /**
     * Returns the first signature for the stop, or null when there is none or the query fails; a
     * null result does not tell these two cases apart.
     */
    public StopSignature getSignatureByStopId(Integer stopId) {
        StopSignature stopSignature;
        try {
            QueryBuilder<StopSignature, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("stopId", stopId);
            stopSignature = queryBuilder.queryForFirst();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error to get stopSignature");
            stopSignature = null;
        }
        return stopSignature;
    }

    /**
     * Deletes every signature row with this stopId, not only the first. Failures are logged and
     * ignored.
     */
    public void deleteSignatureByStopId(Integer stopId) {
        try {
            DeleteBuilder<StopSignature, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("stopId", stopId);
            deleteBuilder.delete();
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error to delete signature of stop");
        }
    }
    
}
