/*
 * Maps one reason code row: a description, an enabled flag, and five Boolean flags that say in
 * which cases (delivery, pickup, damaged, over, short) the code applies. The case names double as
 * column names through public constants, so queries can filter on them. getRequestReasonCode
 * builds a stripped copy that carries only the id.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ReasonCode {

    public static final String DELIVERY = "DELIVERY";
    public static final String PICKUP = "PICKUP";
    public static final String DAMAGED = "DAMAGED";
    public static final String OVER = "OVER";
    public static final String SHORT = "SHORT";
    public static final String COLUMN_DESCRIPTION = "description";

    /**
     * Not generated, so each row keeps the id it was given when created.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String description;

    @DatabaseField(columnName = DELIVERY)
    private Boolean delivery;

    @DatabaseField(columnName = OVER)
    private Boolean over;

    /**
     * The field is named shorts and its accessors isShorts and setShorts, but the column is SHORT.
     */
    @DatabaseField(columnName = SHORT)
    private Boolean shorts;

    @DatabaseField(columnName = DAMAGED)
    private Boolean damaged;

    @DatabaseField(columnName = PICKUP)
    private Boolean pickup;

    @DatabaseField
    private Boolean enabled;

    public ReasonCode() {
        super();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the boxed Boolean, which is null when the column was empty, and so do the other is
     * accessors. Unboxing one of them in a condition then throws NullPointerException.
     */
    public Boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(Boolean isDelivery) {
        this.delivery = isDelivery;
    }

    public Boolean isOver() {
        return over;
    }

    public void setOver(Boolean isOver) {
        this.over = isOver;
    }

    public Boolean isShorts() {
        return shorts;
    }

    public void setShorts(Boolean isShort) {
        this.shorts = isShort;
    }

    public Boolean isDamaged() {
        return damaged;
    }

    public void setDamaged(Boolean isDamaged) {
        this.damaged = isDamaged;
    }

    public Boolean isPickup() {
        return pickup;
    }

    public void setPickup(Boolean isPickup) {
        this.pickup = isPickup;
    }

    public Boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the reason code to refer this entity from an object in request
     *
     * @return the reason code to refer this entity from an object in request
     */
    public ReasonCode getRequestReasonCode() {
        // A fresh instance with only the id set, so an object that refers to this code by id
        // carries a null description and null flags.
        ReasonCode requestReasonCode = new ReasonCode();
        requestReasonCode.setId(this.id);
        return requestReasonCode;
    }
}
