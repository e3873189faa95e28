package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Collections;

/**
 * Representation of an Order
 */
@DatabaseTable
public class Order extends AbstractDelivery implements Cloneable {

    /**
     * Upper-case column names. Queries must use these constants.
     */
    public static final String COLUMN_STOP_ID = "STOPID";
    public static final String COLUMN_ORDER_NUMBER = "ORDERNUMBER";
    public static final String COLUMN_IS_CHECKED = "isChecked";

    /**
     * Indexed so that orders can be looked up by stop. Only the stop's id is loaded.
     */
    @DatabaseField(columnName = COLUMN_STOP_ID, foreign = true, foreignAutoRefresh = false, index = true)
    private Stop stop;

    @DatabaseField(columnName = COLUMN_ORDER_NUMBER)
    private String number;

    @DatabaseField
    private String specialInstructions;

    /**
     * Lazy collection: iterating it reads the database through the DAO that loaded this order.
     */
    @ForeignCollectionField(eager = false)
    private Collection<LineItem> lineItems;

    /**
     * Not annotated, so it is never stored. Every new or loaded order starts at false.
     */
    private transient Boolean isItemsTreated = false;

    /**
     * Java serialization skips this field. A new order starts checked.
     */
    @DatabaseField(columnName = COLUMN_IS_CHECKED)
    private transient Boolean isChecked = true;

    public Order() {
        super();
    }

    /**
     * Boxed, so it returns null if null was set.
     */
    public Boolean isItemsTreated() {
        return isItemsTreated;
    }

    public void setItemsTreated(Boolean itemsTreated) {
        isItemsTreated = itemsTreated;
    }

    /**
     * Returns the {@link Stop} that this order belongs to
     *
     * @return the {@link Stop} that this order belongs to
     */
    public Stop getStop() {
        return stop;
    }

    /**
     * Sets the {@link Stop} that this order belongs to
     *
     * @param stop the {@link Stop} that this order belongs to
     */
    public void setStop(Stop stop) {
        this.stop = stop;
    }

    /**
     * Returns the order number for this order
     *
     * @return the order number for this order
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the order number for this order
     *
     * @param number the order number for this order
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns any special instructions that were specified for this order
     *
     * @return any special instructions that were specified for this order
     */
    public String getSpecialInstructions() {
        return specialInstructions;
    }

    /**
     * Sets any special instructions that were specified for this order
     *
     * @param specialInstructions any special instructions that were specified for this order
     */
    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    /**
     * Returns the list of line items of this order, or an empty list if none is set
     *
     * @return the list of line items of this order
     */
    public Collection<LineItem> getLineItems() {
        // The empty list returned when none is set is immutable, so adding to it throws.
        return (lineItems == null) ? Collections.<LineItem>emptyList() : lineItems;
    }

    /**
     * Sets the list of line items of this order
     *
     * @param planLineItems the list of line items of this order
     */
    public void setLineItems(Collection<LineItem> planLineItems) {
        this.lineItems = planLineItems;
    }

    @Override
    public Order clone() throws CloneNotSupportedException {
        return ((Order) super.clone());
    }

    @Override
    public String getIdentifier() {
        return getNumber();
    }

    public Boolean isChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }
}
