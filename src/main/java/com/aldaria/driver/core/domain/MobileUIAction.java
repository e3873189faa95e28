/*
 * Maps one menu action row with its order, type and enabled flag, linked to its view through
 * mobileUserInterfaceID. Besides the stored columns it carries, in memory only, the states it
 * depends on as an array and the dependence rows built from them. The column-name constants let
 * queries filter by view, sort by order and select enabled rows without repeating the strings.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

/**
 * One menu entry of a MobileUI view. The stored id doubles as the menu item id, so MenuBuilder
 * finds the action again from the item the user picked.
 */
@DatabaseTable
public class MobileUIAction {

    public static final String COLUMN_KEY = "akey";
    /**
     * Foreign column to the owning MobileUI; the view must be saved first so that its generated id
     * exists for this column.
     */
    public static final String COLUMN_MOBILE_UI_ID = "mobileUserInterfaceID";
    public static final String COLUMN_ACTION_ORDER = "actionOrder";
    public static final String COLUMN_ENABLED = "enabled";

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * A UIActionKey value. UIAction.fromValue maps it back to the action the screen handles.
     */
    @DatabaseField(columnName = COLUMN_KEY)
    private String key;

    /**
     * An I18N key for the menu label.
     */
    @DatabaseField
    private String description;

    /**
     * Label used when the I18N lookup gives back the key itself.
     */
    @DatabaseField
    private String alternativeResource;

    /**
     * Boxed, so an action may have no order at all.
     */
    @DatabaseField(columnName = COLUMN_ACTION_ORDER)
    private Integer actionOrder;

    /**
     * A UIActionType value. SUB_MENU puts the action under the "more" submenu; null means a plain
     * action.
     */
    @DatabaseField
    private String actionType;

    /**
     * Boxed, so a row can hold null as well as true or false.
     */
    @DatabaseField(columnName = COLUMN_ENABLED)
    private Boolean enabled;

    /**
     * Only the view id is loaded.
     */
    @DatabaseField(columnName = COLUMN_MOBILE_UI_ID, foreign = true, foreignAutoRefresh = false)
    private MobileUI mobileUI;

    /**
     * Not stored. The states MenuProvider names for this action; MobileUiDao turns them into
     * dependencies.
     */
    private UIState[] uiStateDependencies;

    /**
     * Not stored with the action. Each dependence is its own MobileUIDependence row.
     */
    private List<MobileUIDependence> dependencies;

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlternativeResource() {
        return alternativeResource;
    }

    public void setAlternativeResource(String alternativeResource) {
        this.alternativeResource = alternativeResource;
    }

    public Integer getActionOrder() {
        return actionOrder;
    }

    public void setActionOrder(Integer actionOrder) {
        this.actionOrder = actionOrder;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only the view's id is written, so set this after the view has been stored; otherwise the id
     * written is null.
     */
    public void setMobileUI(MobileUI mobileUI) {
        this.mobileUI = mobileUI;
    }

    /**
     * Returns the array held, not a copy, so changes made to it show here; null unless set.
     */
    public UIState[] getUiStateDependencies() {
        return uiStateDependencies;
    }

    public void setUiStateDependencies(UIState[] uiStateDependencies) {
        this.uiStateDependencies = uiStateDependencies;
    }

    /**
     * Declared as Collection though the field is a List; callers get the same list that was set,
     * or null.
     */
    public Collection<MobileUIDependence> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<MobileUIDependence> dependencies) {
        this.dependencies = dependencies;
    }
}
