/*
 * Reads stored requests back from the database, either all of them sorted by priority and then
 * creation time, or those linked to a stop by a substring match on the service field. It can also
 * tell whether no requests are stored at all.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Request;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

@Singleton
public class RequestDao extends GenericDao<Request> {

    @Inject
    public RequestDao() {
        super(Request.class);
    }

    public List<Request> queryAllRequests(){
        List<Request> requests;

        try {
            final QueryBuilder<Request, Integer> qb = queryBuilder();
            // Both orderings are ascending, so lower priority values come first and requests with
            // equal priority come out oldest first.
            qb.orderBy("priority", true).orderBy("createdAt", true);
            requests = qb.query();
        } catch (SQLException | MonetException e) {
            logger.e("Error when queryAllRequests request from DB...", e);
            requests = Collections.emptyList();
        }

        return requests;
    }

    /**
     * Queries all the request where the "service" field contains the element passed as parameter
     * @param stopKey - the service key to query
     * @return a list of request of a specific stop.
     */
    public List<Request> queryRequestsFromStop(final String stopKey){
        List<Request> requests;
        try {
            final QueryBuilder<Request, Integer> qbRequest = queryBuilder();
            // This is a substring LIKE match, so the key "12" also matches services containing
            // "123" or "512".
            qbRequest.where().like("service","%"+stopKey+"%");
            requests = qbRequest.query();
        } catch (SQLException | MonetException e) {
            logger.e("Error on trying to get all the stop requests", e);
            // Unlike queryAllRequests, a failure here yields null, so callers must check for null
            // before iterating.
            requests = null;
        }
        return requests;
    }

    public boolean isQueueEmpty() throws MonetException {
        // A MonetException raised while counting propagates to the caller rather than being read
        // as an empty queue.
        return countOf() == 0;
    }
}
