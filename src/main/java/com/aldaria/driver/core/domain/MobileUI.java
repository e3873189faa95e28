/*
 * Maps one configurable screen row, while the module and actions it carries stay in memory only. A
 * view is filled through setters and stored, which gives it its generated id, and its actions are
 * then written as separate rows that point back to that id. Only the id and the actions are read
 * back here.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

/**
 * A screen whose menu is configured as data. Views are found by akey (a UIKey value), and their
 * actions by the view id.
 */
@DatabaseTable
public class MobileUI {

    /**
     * Lower-case akey, the column a view is looked up by.
     */
    public static final String COLUMN_KEY = "akey";

    /**
     * Generated on insert, so views built by MenuProvider get their id when they are stored.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_KEY)
    private String key;

    @DatabaseField
    private String description;

    @DatabaseField
    private Boolean enabled;

    @DatabaseField
    private Date updatedAt;

    /**
     * Not stored. It names the module the view belongs to while the menu is being built.
     */
    private Module module;

    /**
     * Not stored with the view. MobileUiDao inserts each action on its own, and reads them back
     * through MobileUiActionDao by the view id.
     */
    private List<MobileUIAction> actions;

    public Integer getId() {
        return id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    /**
     * May be null; nothing here sets a default list.
     */
    public List<MobileUIAction> getActions() {
        return actions;
    }

    public void setActions(List<MobileUIAction> actions) {
        this.actions = actions;
    }
}
