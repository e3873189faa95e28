/*
 * ORMLite-mapped quantity record for one SKU within an order and box. It stores total, pending and
 * checked quantities as doubles, plus an in-memory list of LineItem objects. Its column-name
 * constants for SKU, order and box key match those in LineItem, so both tables use the same names.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable
public class LineItemQuantity {
    public static final String COLUMN_SKU_ID = "SKUID";
    public static final String COLUMN_ORDER_ID = "ORDERID";
    public static final String COLUMN_TOTAL_QUANTITY = "totalQuantity";
    public static final String COLUMN_PENDING_QUANTITY = "pendingQuantity";
    public static final String COLUMN_BOX_KEY = "boxKey";

    /**
     * Database-generated key. Because it is a primitive int, it reads 0 before the row is
     * inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The field is named item but is exposed through getSku/setSku and stored in the SKUID column.
     * Auto-refresh loads the Sku when this row is read.
     */
    @DatabaseField(columnName = COLUMN_SKU_ID, foreign = true, foreignAutoRefresh = true)
    private Sku item;

    @DatabaseField(columnName = COLUMN_TOTAL_QUANTITY)
    private double totalQuantity;

    /**
     * Total, pending and checked amounts are stored independently. Nothing here keeps pending or
     * checked within total.
     */
    @DatabaseField(columnName = COLUMN_PENDING_QUANTITY)
    private double pendingQuantity = 0;

    @DatabaseField
    private double checkedQuantity;

    @DatabaseField(columnName = COLUMN_ORDER_ID, foreign = true, foreignAutoRefresh = true)
    private Order order;

    @DatabaseField(columnName = COLUMN_BOX_KEY)
    private String boxKey;

    /**
     * This field is not annotated, so ORMLite neither stores nor loads it. It stays null after a
     * query until setLineItemList is called.
     */
    private List<LineItem> lineItemList;

    public Sku getSku() {
        return item;
    }

    public void setSku(Sku item) {
        this.item = item;
    }

    public double getPendingQuantity() {
        return this.pendingQuantity;
    }

    public void setPendingQuantity(double pendingQuantity) {
        this.pendingQuantity = pendingQuantity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(double totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public List<LineItem> getLineItemList() {
        return lineItemList;
    }

    public void setLineItemList(List<LineItem> lineItemList) {
        this.lineItemList = lineItemList;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public double getCheckedQuantity() {
        return checkedQuantity;
    }

    public void setCheckedQuantity(double checkedQuantity) {
        this.checkedQuantity = checkedQuantity;
    }

    public String getBoxKey() {
        return boxKey;
    }

    public void setBoxKey(String boxKey) {
        this.boxKey = boxKey;
    }
}
