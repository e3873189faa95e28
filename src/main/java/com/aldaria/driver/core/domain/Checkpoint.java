/*
 * ORMLite entity for a route checkpoint with setters only, apart from getId. Its state follows
 * from the two dates: startDate alone marks it in progress, a later endDate closes it, and
 * checkpointSuccessfull holds the outcome.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A load or unload checkpoint of the route. It is in progress while startDate is set and endDate
 * is not; CheckpointDao queries the columns startDate, endDate and type by these names.
 */
@DatabaseTable
public class Checkpoint {

    /**
     * Assigned by the server when the checkpoint is started; the end request puts it in its path.
     */
    @DatabaseField(id = true)
    private Integer id;

    /**
     * Stored by constant name, so the DAO can compare it with a CheckpointType value.
     */
    @DatabaseField
    private CheckpointType type;

    @DatabaseField
    private Date startDate;

    @DatabaseField
    private Date endDate;

    /**
     * Null until setCheckpointSuccessfull is called, which keeps it separate from false.
     */
    @DatabaseField
    private Boolean checkpointSuccessfull;

    /**
     * Only the route id is stored and loaded.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = false)
    private Route route;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setType(CheckpointType type) {
        this.type = type;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Once this is set, the checkpoint no longer counts as in progress, whatever startDate holds.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setCheckpointSuccessfull(Boolean checkpointSuccessfull) {
        this.checkpointSuccessfull = checkpointSuccessfull;
    }

    /**
     * The route passed should already have its id, since only the id is written.
     */
    public void setRoute(Route route) {
        this.route = route;
    }
}
