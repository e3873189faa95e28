/*
 * Signature row with a generated id and a foreign stop column; the image itself lives in a file,
 * and only its path is stored.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signature captured at a stop: the signer's name and the path of the image file. A stop
 * keeps at most one; a new one replaces the old.
 */
@DatabaseTable
public class StopSignature {

    public static final String COLUMN_STOP_ID = "stopId";

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * The whole stop is loaded, since the queued signature request names the stop by its key.
     */
    @DatabaseField(columnName = COLUMN_STOP_ID, foreign = true, foreignAutoRefresh = true)
    private Stop stop;

    @DatabaseField
    private String name;

    /**
     * A file path only; deleting or moving the file leaves this row unchanged.
     */
    @DatabaseField
    private String signaturePath;

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }
}
