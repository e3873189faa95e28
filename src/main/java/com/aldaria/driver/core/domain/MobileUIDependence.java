/*
 * A join row linking one MobileUIAction to one MobileUIState by storing both foreign ids, one pair
 * per row.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MobileUIDependence {

    /**
     * Public column names let queries filter by action id or state id. They must stay equal to the
     * columnName values in the mappings below.
     */
    public static final String COLUMN_MOBILE_UI_ACTION_ID = "mobileUIActionID";
    public static final String COLUMN_MOBILE_UI_STATE_ID = "mobileUIStateID";

    /**
     * generatedId lets the database assign the key on create, so leave it null for new rows.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_MOBILE_UI_ACTION_ID, foreign = true, foreignAutoRefresh = false)
    private MobileUIAction action;

    @DatabaseField(columnName = COLUMN_MOBILE_UI_STATE_ID, foreign = true, foreignAutoRefresh = false)
    private MobileUIState state;

    public MobileUIDependence() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public MobileUIAction getAction() {
        return action;
    }

    public void setAction(MobileUIAction mobileUIAction) {
        this.action = mobileUIAction;
    }

    public MobileUIState getState() {
        return state;
    }

    public void setState(MobileUIState state) {
        this.state = state;
    }
}
