/*
 * Answers checkpoint status questions from the stored checkpoints, where startDate and endDate
 * mark a checkpoint as begun and finished. Each method logs database errors and falls back to a
 * default value instead of throwing them.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Checkpoint;
import com.aldaria.driver.core.domain.CheckpointType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class CheckpointDao extends GenericDao<Checkpoint> {

    @Inject
    public CheckpointDao() {
        super(Checkpoint.class);
    }

    public boolean isPendingLoadCheckpoint() {
        boolean result = false;
        try {
            QueryBuilder<Checkpoint, Integer> qb = queryBuilder();
            // Checks for a finished LOAD checkpoint. The result is true only when none exists, and
            // it stays false when the query fails.
            List<Checkpoint> checkpointList = qb.where().isNotNull("startDate").and().isNotNull("endDate")
                    .and().eq("type", CheckpointType.LOAD).query();

            if (checkpointList.size() == 0) {
                result = true;
            }
        } catch (SQLException | MonetException e) {
            Ln.e("Error validating if there is a checkpoint in progress");
        }

        return result;
    }

    public boolean isPendingUnloadCheckpoint() {
        boolean result = false;

        try {
            QueryBuilder<Checkpoint, Integer> qb = queryBuilder();
            // Same test as isPendingLoadCheckpoint, for UNLOAD checkpoints.
            List<Checkpoint> checkpointList = qb.where().isNotNull("startDate").and().isNotNull("endDate")
                    .and().eq("type",CheckpointType.UNLOAD).query();

            if (checkpointList.size() == 0) {
                result = true;
            }
        } catch (SQLException | MonetException e) {
            Ln.e(e, "Error validating if there is a checkpoint in progress");
        }

        return result;
    }


    public boolean hasCheckpointInProgress() {
        boolean result = false;
        try {
            QueryBuilder<Checkpoint, Integer> qb = queryBuilder();
            // A checkpoint of any type that has started and not ended counts.
            List<Checkpoint> checkpointList = qb.where().isNotNull("startDate").and().isNull("endDate").query();
            if (checkpointList.size() > 0) {
                result = true;
            }
        } catch (SQLException | MonetException e) {
            Ln.e("Error validating if there is a checklpoint in progress");
        }
        return result;
    }

    public Checkpoint getPendingCheckpoint() {
        Checkpoint checkpoint = null;
        try {
            QueryBuilder<Checkpoint, Integer> qb = queryBuilder();
            // With several open checkpoints, the first row returned is taken. With none, get(0)
            // throws IndexOutOfBoundsException, which is not caught here and reaches the caller;
            // database errors give null.
            checkpoint = qb.where().isNotNull("startDate").and().isNull("endDate").query().get(0);
        } catch (SQLException | MonetException e) {
            Ln.e("Error validating if there is a checklpoint in progress");
        }
        return checkpoint;
    }
}
