/*
 * A stored screen state row mapped by ORMLite, with column-name constants for queries on the key
 * and on the owning view. Identity follows the generated row id, so equals and hashCode change
 * meaning once the row is saved and given an id.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored screen state (a UIState value) that menu actions can depend on. States are looked up
 * by akey.
 */
@DatabaseTable
public class MobileUIState {

    public static final String COLUMN_KEY = "akey";
    public static final String COLUMN_MOBILE_UI_ID = "mobileUserInterfaceID";

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_KEY)
    private String key;

    @DatabaseField
    private String description;

    /**
     * The view the state was first created for. Only its id is loaded.
     */
    @DatabaseField(columnName = COLUMN_MOBILE_UI_ID, foreign = true, foreignAutoRefresh = false)
    private MobileUI mobileUiID;

    public void setKey(String key) {
        this.key = key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMobileUiID(MobileUI mobileUiID) {
        this.mobileUiID = mobileUiID;
    }

    /**
     * Two states are equal when they are the same stored row. Unsaved states (null id) equal only
     * themselves.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MobileUIState) || id == null) {
            return false;
        }
        return id.equals(((MobileUIState) object).id);
    }

    @Override
    public int hashCode() {
        // An unsaved state hashes by identity and a saved one by id. A state put in a HashSet
        // before saving is therefore no longer found by lookups after its id is assigned.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
