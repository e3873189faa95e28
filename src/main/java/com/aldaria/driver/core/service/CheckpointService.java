/*
 * Manages delivery checkpoints for a route. startCheckpoint asks the server through
 * checkpointNetwork to create a checkpoint and stores the returned object locally. endCheckpoint
 * stamps the pending checkpoint with an end date and a result, updates it in the local store, then
 * queues an asynchronous end request to the server. The isPendingCheckpointLoad and
 * isPendingCheckpointUnload checks combine several sources to decide whether a checkpoint is due:
 * route state from RouteService, the stored configuration from ConfigurationService, and DAO
 * queries for pending checkpoints and deliveries.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.CheckpointDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LineItemDao;
import com.aldaria.driver.core.domain.Checkpoint;
import com.aldaria.driver.core.domain.CheckpointType;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.network.CheckpointNetwork;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.Date;

import roboguice.util.Ln;

@Singleton
public class CheckpointService extends GenericService<Checkpoint> {

    @Inject
    CheckpointDao checkpointDao;

    @Inject
    CheckpointNetwork checkpointNetwork;

    @Inject
    RouteService routeService;

    @Inject
    LineItemDao lineItemDao;

    @Inject
    ConfigurationService configurationService;

    @Inject
    RequestNetwork requestNetwork;

    /**
     * Precondition: a pending checkpoint must exist, because the result of getPendingCheckpoint is
     * used without a null check.
     */
    public void endCheckpoint(boolean checkpointStatus) {
        Checkpoint currentCheckpoint = getPendingCheckpoint();

        currentCheckpoint.setEndDate(DateUtil.getActualDate());
        currentCheckpoint.setCheckpointSuccessfull(checkpointStatus);

        // A failed local update is only logged, so the server request below is still built and
        // sent with the same data.
        try {
            checkpointDao.update(currentCheckpoint);
        } catch (MonetException e) {
            Ln.e(e);
        }

        RequestBuilder requestBuilder = new RequestBuilder();

        requestBuilder.setActionType(AldariaServices.CHECKPOINT_END);

        // The endpoint path is the CHECKPOINT_END template with {checkpointID} filled in. For
        // example, id 42 gives the template text with "42" in place of the placeholder. The body
        // is the checkpoint with its new end date and status.
        requestBuilder.setService(AldariaServices.CHECKPOINT_END.getText().replace("{checkpointID}", String.valueOf(currentCheckpoint.getId())));
        requestBuilder.setRequestBodySerialized(currentCheckpoint);

        // Returns without waiting for the server's answer.
        requestNetwork.makeAsyncRequest(requestBuilder.build());
    }

    public boolean isPendingLoadCheckpoint() {
        return checkpointDao.isPendingLoadCheckpoint();
    }

    public boolean isPendingUnloadCheckpoint() {
        return checkpointDao.isPendingUnloadCheckpoint();
    }

    public boolean hasCheckpointInProgress() {
        return checkpointDao.hasCheckpointInProgress();
    }

    public Checkpoint getPendingCheckpoint() {
        return checkpointDao.getPendingCheckpoint();
    }

    /**
     * Any MonetException from the network call propagates, so nothing is stored locally when
     * creation fails. What gets saved is the server's returned checkpoint, not the request object,
     * so server-assigned fields such as the id are kept. The method returns true whenever it
     * completes; failure is signalled only by the exception.
     */
    public boolean startCheckpoint(CheckpointType type, int routeId) throws MonetException {
        Checkpoint requestCheckpoint = new Checkpoint();

        requestCheckpoint.setType(type);

        Date startDate = DateUtil.getActualDate();

        requestCheckpoint.setStartDate(startDate);

        // A Route holding only the id is enough to tie the checkpoint to its route in the request.
        Route route = new Route();

        route.setId(routeId);

        requestCheckpoint.setRoute(route);

        Checkpoint resultCheckpoint = checkpointNetwork.createCheckpoint(requestCheckpoint);

        createOrUpdate(resultCheckpoint);

        return true;
    }

    public boolean isPendingCheckpointLoad() {
        final Configuration configuration = configurationService.getConfiguration();

        // The && chain short-circuits, so the DAO queries run only when the route is not started,
        // checkpoints are enabled and the detail level is not STOP.
        return !routeService.isStarted()
                && configuration.getCheckpointEnabled()
                && configuration.getDetailLevel() != DetailLevel.STOP
                && isPendingLoadCheckpoint()
                && isPendingDeliveries();
    }

    public boolean isPendingCheckpointUnload() {

        final Configuration configuration = configurationService.getConfiguration();

        // An unload checkpoint is due only between arriving at the destination and completing the
        // route, under the same configuration gates, with deliveries still pending.
        return routeService.isArrivedDestination()
                && !routeService.isCompleted()
                && configuration.getCheckpointEnabled()
                && configuration.getDetailLevel() != DetailLevel.STOP
                && isPendingDeliveries()
                && isPendingUnloadCheckpoint();
    }

    public boolean isPendingDeliveries() {
        return lineItemDao.isPendingDeliveries();
    }

    /**
     * Supplies checkpointDao to the inherited GenericService operations, such as the
     * createOrUpdate call in startCheckpoint.
     */
    @Override
    protected GenericDao<Checkpoint> getDao() {
        return checkpointDao;
    }
}
