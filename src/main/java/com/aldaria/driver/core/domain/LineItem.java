/*
 * ORMLite-mapped line of a delivery that links a line-item id to its order and SKU, with a box key
 * and a checked flag. It extends AbstractDelivery, reports lineItemID as its identifier and can be
 * cloned.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LineItem
        extends AbstractDelivery
        implements Cloneable {

    public static final String COLUMN_SKU_ID = "SKUID";
    public static final String COLUMN_ORDER_ID = "ORDERID";
    public static final String COLUMN_BOX_KEY = "boxKey";
    public static final String COLUMN_IS_CHECKED = "isChecked";
    public static final String COLUMN_LINE_ITEM_ID = "lineItemID";

    /**
     * Indexed column, so queries that filter on lineItemID can use the index.
     */
    @DatabaseField(columnName = COLUMN_LINE_ITEM_ID, index = true)
    private String lineItemID;

    /**
     * Only the order's id is stored. With foreignAutoRefresh false, a loaded LineItem holds an
     * Order with just its id filled until it is refreshed.
     */
    @DatabaseField(columnName = COLUMN_ORDER_ID, foreign = true, foreignAutoRefresh = false)
    private Order order;

    /**
     * Unlike order, the SKU is auto-refreshed, so loading a LineItem also loads its Sku row.
     */
    @DatabaseField(columnName = COLUMN_SKU_ID, foreign = true, foreignAutoRefresh = true)
    private Sku sku;

    @DatabaseField(columnName = COLUMN_BOX_KEY)
    private String boxKey;

    @DatabaseField(columnName = COLUMN_IS_CHECKED)
    private transient boolean isChecked = false;

    public String getLineItemID() {
        return lineItemID;
    }

    public void setLineItemID(String lineItemID) {
        this.lineItemID = lineItemID;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public String getBoxKey() {
        return boxKey;
    }

    public void setBoxKey(String boxKey) {
        this.boxKey = boxKey;
    }

    @Override
    public LineItem clone()
            throws CloneNotSupportedException {
        return (LineItem) super.clone();
    }

    @Override
    public String getIdentifier() {
        return getLineItemID();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
