/*
 * Holds one entry of order detail data, with its description, id, treated and pick-up flags and
 * optionally a SKU description and size, plus the activity class and request code that go with it.
 * Every constructor derives that pair from the order detail type: BOX gives ListLineItemActivity
 * with LINEITEM_LIST, LINE_ITEM gives LineItemDetailActivity with LINEITEM_DETAILS, and any other
 * type leaves both null. The pair is set at construction, though the setters can overwrite it.
 */
package com.aldaria.android.domain;

import android.app.Activity;

import com.aldaria.android.activity.LineItemDetailActivity;
import com.aldaria.android.activity.list.ListLineItemActivity;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.OrderDetailType;

public class BoxObject {
    private OrderDetailType orderDetailType;
    private String description;
    private String skuDescription;
    private Integer id;
    private Boolean isTreated;
    private Boolean isPickUp;
    /**
     * Target screen for this entry; null, like requestCode, when the type is neither BOX nor
     * LINE_ITEM.
     */
    private Class<? extends Activity> clazz;
    private Integer requestCode;
    private Double size1;




    public BoxObject(OrderDetailType orderDetailType, String description, Integer id, Boolean isTreated, Boolean isPickUp){
        this.orderDetailType = orderDetailType;
        this.description = description;
        this.id = id;
        this.isTreated = isTreated;
        this.isPickUp = isPickUp;

        // A null or unmatched type falls through both branches without error, since enum constants
        // are compared by identity.
        if(orderDetailType == OrderDetailType.BOX){
            this.clazz = ListLineItemActivity.class;
            this.requestCode = RequestCode.LINEITEM_LIST;
        } else if (orderDetailType == OrderDetailType.LINE_ITEM){
            this.clazz = LineItemDetailActivity.class;
            this.requestCode = RequestCode.LINEITEM_DETAILS;
        }
    }

    /**
     * Only constructor that sets skuDescription and size1; the other two leave them null.
     */
    public BoxObject(OrderDetailType orderDetailType, String description, String skuDescription, Integer id, Boolean isTreated, Boolean isPickUp, Double size1){
        this.orderDetailType = orderDetailType;
        this.description = description;
        this.id = id;
        this.isTreated = isTreated;
        this.isPickUp = isPickUp;
        this.skuDescription = skuDescription;
        this.size1 = size1;
        if(orderDetailType == OrderDetailType.BOX){
            this.clazz = ListLineItemActivity.class;
            this.requestCode = RequestCode.LINEITEM_LIST;
        } else if (orderDetailType == OrderDetailType.LINE_ITEM){
            this.clazz = LineItemDetailActivity.class;
            this.requestCode = RequestCode.LINEITEM_DETAILS;
        }
    }

    public BoxObject(OrderDetailType orderDetailType, String description){
        this.orderDetailType = orderDetailType;
        this.description = description;
        // Unlike the other constructors, this one defaults id to 0 and both flags to false instead
        // of taking them from the caller.
        this.id = 0;
        this.isTreated = false;
        this.isPickUp = false;

        if(orderDetailType == OrderDetailType.BOX){
            this.clazz = ListLineItemActivity.class;
            this.requestCode = RequestCode.LINEITEM_LIST;
        } else if (orderDetailType == OrderDetailType.LINE_ITEM){
            this.clazz = LineItemDetailActivity.class;
            this.requestCode = RequestCode.LINEITEM_DETAILS;
        }
    }

    /**
     * Returns the boxed flag as stored; from the first two constructors it may be null, and
     * unboxing a null Boolean throws NullPointerException.
     */
    public Boolean getTreated() {
        return isTreated;
    }

    public void setTreated(Boolean treated) {
        isTreated = treated;
    }

    public Boolean getPickUp() {
        return isPickUp;
    }

    public void setPickUp(Boolean pickUp) {
        isPickUp = pickUp;
    }

    public Integer getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(Integer requestCode) {
        this.requestCode = requestCode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public OrderDetailType getOrderDetailType() {
        return orderDetailType;
    }

    /**
     * Changing the type does not recompute clazz or requestCode; they keep the values chosen for
     * the old type unless set separately.
     */
    public void setOrderDetailType(OrderDetailType orderDetailType) {
        this.orderDetailType = orderDetailType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSkuDescription() {
        return skuDescription;
    }

    public void setSkuDescription(String skuDescription) {
        this.skuDescription = skuDescription;
    }

    public Class<? extends Activity> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends Activity> clazz) {
        this.clazz = clazz;
    }

    /**
     * Read-only: size1 has no setter and is only set by the seven-argument constructor.
     */
    public Double getSize1() {
        return size1;
    }
}
