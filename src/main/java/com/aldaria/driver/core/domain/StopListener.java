/*
 * ORMLite table whose rows link one Stop to one ETAStop. Both foreign fields are auto-refreshed,
 * so loading a row also loads both sides.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class StopListener {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_STOP_ID = "stop_id";
    public static final String COLUMN_ETA_STOP_ID = "eta_stop_id";

    /**
     * Marked as the id without generation, so the caller must assign a unique value before the row
     * is created.
     */
    @DatabaseField(id = true)
    protected Integer id;

    @DatabaseField(columnName = COLUMN_STOP_ID, foreign = true, foreignAutoRefresh = true)
    private Stop stop;

    @DatabaseField(columnName = COLUMN_ETA_STOP_ID, foreign = true, foreignAutoRefresh = true)
    private ETAStop etaStop;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public ETAStop getEtaStop() {
        return etaStop;
    }

    public void setEtaStop(ETAStop etaStop) {
        this.etaStop = etaStop;
    }
}
