/*
 * Stores one order's quantities for ORMLite: planned, actual, planned pickup, actual pickup,
 * damaged and baseline, three sizes each, plus foreign reason codes. The predicates read which of
 * these sizes are set or positive to decide whether the order is a delivery, a pickup, treated,
 * damaged or valid. resetDeliveryState wipes everything the driver recorded and keeps the plan.
 * getDeliveryRequest copies only the recorded results and one converted reason code into a fresh
 * instance of a subclass.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;

public class AbstractDelivery {

    public static final int PRECISION_FACTOR = 10;

    public static final String COLUMN_PLANNED_SIZE_1 = "plannedSize1";
    public static final String COLUMN_PLANNED_SIZE_2 = "plannedSize2";
    public static final String COLUMN_PLANNED_SIZE_3 = "plannedSize3";
    public static final String COLUMN_PLANNED_PICKUP_SIZE_1 = "plannedPickupSize1";
    public static final String COLUMN_PLANNED_PICKUP_SIZE_2 = "plannedPickupSize2";
    public static final String COLUMN_PLANNED_PICKUP_SIZE_3 = "plannedPickupSize3";

    public static final String COLUMN_ACTUAL_SIZE_1 = "actualSize1";
    public static final String COLUMN_ACTUAL_SIZE_2 = "actualSize2";
    public static final String COLUMN_ACTUAL_SIZE_3 = "actualSize3";

    public static final String COLUMN_ACTUAL_PICKUP_SIZE_1 = "actualPickupSize1";
    public static final String COLUMN_ACTUAL_PICKUP_SIZE_2 = "actualPickupSize2";
    public static final String COLUMN_ACTUAL_PICKUP_SIZE_3 = "actualPickupSize3";

    public static final String COLUMN_ACTUAL_DAMAGED_SIZE_1 = "damagedSize1";
    public static final String COLUMN_ACTUAL_DAMAGED_SIZE_2 = "damagedSize2";
    public static final String COLUMN_ACTUAL_DAMAGED_SIZE_3 = "damagedSize3";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DELIVERY_REASON_CODE_ID = "deliveryReasonCodeID";
    public static final String COLUMN_OVER_REASON_CODE = "overReasonCodeID";
    public static final String COLUMN_SHORT_REASON_CODE = "shortReasonCodeID";
    public static final String COLUMN_DAMAGED_REASON_CODE = "damagedReasonCodeID";
    public static final String PICKUP_REASON_CODE = "pickupReasonCodeID";
    public static final String COLUMN_IS_VALID = "isValid";

    /**
     * With id = true and no generatedId, ORMLite uses this value as the primary key exactly as the
     * caller sets it, so it must be assigned before the row is created.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    protected Integer id;

    /**
     * Every size is a nullable Double, and the predicates treat null as "not set", which is
     * different from 0.0.
     */
    @DatabaseField(columnName = COLUMN_PLANNED_SIZE_1)
    protected Double plannedSize1;
    @DatabaseField(columnName = COLUMN_PLANNED_SIZE_2)
    protected Double plannedSize2;
    @DatabaseField(columnName = COLUMN_PLANNED_SIZE_3)
    protected Double plannedSize3;

    @DatabaseField(columnName = COLUMN_ACTUAL_SIZE_1)
    protected Double actualSize1;
    @DatabaseField(columnName = COLUMN_ACTUAL_SIZE_2)
    protected Double actualSize2;
    @DatabaseField(columnName = COLUMN_ACTUAL_SIZE_3)
    protected Double actualSize3;

    @DatabaseField(columnName = COLUMN_PLANNED_PICKUP_SIZE_1)
    protected Double plannedPickupSize1;
    @DatabaseField(columnName = COLUMN_PLANNED_PICKUP_SIZE_2)
    protected Double plannedPickupSize2;
    @DatabaseField(columnName = COLUMN_PLANNED_PICKUP_SIZE_3)
    protected Double plannedPickupSize3;

    @DatabaseField(columnName = COLUMN_ACTUAL_PICKUP_SIZE_1)
    protected Double actualPickupSize1;
    @DatabaseField(columnName = COLUMN_ACTUAL_PICKUP_SIZE_2)
    protected Double actualPickupSize2;
    @DatabaseField(columnName = COLUMN_ACTUAL_PICKUP_SIZE_3)
    protected Double actualPickupSize3;

    @DatabaseField(columnName = COLUMN_ACTUAL_DAMAGED_SIZE_1)
    protected Double damagedSize1;
    @DatabaseField(columnName = COLUMN_ACTUAL_DAMAGED_SIZE_2)
    protected Double damagedSize2;
    @DatabaseField(columnName = COLUMN_ACTUAL_DAMAGED_SIZE_3)
    protected Double damagedSize3;

    /**
     * Foreign fields store only the referenced ReasonCode's id in the column, and
     * foreignAutoRefresh makes ORMLite load the full ReasonCode whenever this row is read.
     */
    @DatabaseField(columnName = COLUMN_DELIVERY_REASON_CODE_ID, foreign = true, foreignAutoRefresh = true)
    protected ReasonCode deliveryReasonCode;
    @DatabaseField(columnName = COLUMN_SHORT_REASON_CODE, foreign = true, foreignAutoRefresh = true)
    protected ReasonCode shortReasonCode;
    @DatabaseField(columnName = COLUMN_OVER_REASON_CODE, foreign = true, foreignAutoRefresh = true)
    protected ReasonCode overReasonCode;
    @DatabaseField(columnName = COLUMN_DAMAGED_REASON_CODE, foreign = true, foreignAutoRefresh = true)
    protected ReasonCode damagedReasonCode;
    @DatabaseField(columnName = PICKUP_REASON_CODE, foreign = true, foreignAutoRefresh = true)
    protected ReasonCode pickupReasonCode;

    /**
     * With no columnName given, ORMLite names these columns after the fields; nothing else in this
     * class reads them, and resetDeliveryState and getDeliveryRequest leave them out.
     */
    @DatabaseField
    protected Double baseLineSize1;
    @DatabaseField
    protected Double baseLineSize2;
    @DatabaseField
    protected Double baseLineSize3;

    /**
     * Starts as TRUE for every new instance; the transient modifier keeps it out of Java
     * serialization while the annotation still maps it to a column.
     */
    @DatabaseField(columnName = COLUMN_IS_VALID)
    protected transient Boolean isValid = Boolean.TRUE;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getPlannedSize1() {
        return plannedSize1;
    }

    public void setPlannedSize1(Double plannedSize1) {
        this.plannedSize1 = plannedSize1;
    }

    public Double getPlannedSize2() {
        return plannedSize2;
    }

    public void setPlannedSize2(Double plannedSize2) {
        this.plannedSize2 = plannedSize2;
    }

    public Double getPlannedSize3() {
        return plannedSize3;
    }

    public void setPlannedSize3(Double plannedSize3) {
        this.plannedSize3 = plannedSize3;
    }

    public Double getActualSize1() {
        return actualSize1;
    }

    public void setActualSize1(Double actualSize1) {
        this.actualSize1 = actualSize1;
    }

    public Double getActualSize2() {
        return actualSize2;
    }

    public void setActualSize2(Double actualSize2) {
        this.actualSize2 = actualSize2;
    }

    public Double getActualSize3() {
        return actualSize3;
    }

    public void setActualSize3(Double actualSize3) {
        this.actualSize3 = actualSize3;
    }

    public Double getPlannedPickupSize1() {
        return plannedPickupSize1;
    }

    public void setPlannedPickupSize1(Double plannedPickupSize1) {
        this.plannedPickupSize1 = plannedPickupSize1;
    }

    public Double getPlannedPickupSize2() {
        return plannedPickupSize2;
    }

    public void setPlannedPickupSize2(Double plannedPickupSize2) {
        this.plannedPickupSize2 = plannedPickupSize2;
    }

    public Double getPlannedPickupSize3() {
        return plannedPickupSize3;
    }

    public void setPlannedPickupSize3(Double plannedPickupSize3) {
        this.plannedPickupSize3 = plannedPickupSize3;
    }

    public Double getActualPickupSize1() {
        return actualPickupSize1;
    }

    public void setActualPickupSize1(Double actualPickupSize1) {
        this.actualPickupSize1 = actualPickupSize1;
    }

    public Double getActualPickupSize2() {
        return actualPickupSize2;
    }

    public void setActualPickupSize2(Double actualPickupSize2) {
        this.actualPickupSize2 = actualPickupSize2;
    }

    public Double getActualPickupSize3() {
        return actualPickupSize3;
    }

    public void setActualPickupSize3(Double actualPickupSize3) {
        this.actualPickupSize3 = actualPickupSize3;
    }

    public Double getDamagedSize1() {
        return damagedSize1;
    }

    public void setDamagedSize1(Double damagedSize1) {
        this.damagedSize1 = damagedSize1;
    }

    public Double getDamagedSize2() {
        return damagedSize2;
    }

    public void setDamagedSize2(Double damagedSize2) {
        this.damagedSize2 = damagedSize2;
    }

    public Double getDamagedSize3() {
        return damagedSize3;
    }

    public void setDamagedSize3(Double damagedSize3) {
        this.damagedSize3 = damagedSize3;
    }

    public ReasonCode getDeliveryReasonCode() {
        return deliveryReasonCode;
    }

    public void setDeliveryReasonCode(ReasonCode deliveryReasonCode) {
        this.deliveryReasonCode = deliveryReasonCode;
    }

    public ReasonCode getOverReasonCode() {
        return overReasonCode;
    }

    public void setOverReasonCode(ReasonCode overReasonCode) {
        this.overReasonCode = overReasonCode;
    }

    public ReasonCode getShortReasonCode() {
        return shortReasonCode;
    }

    public void setShortReasonCode(ReasonCode shortReasonCode) {
        this.shortReasonCode = shortReasonCode;
    }

    public ReasonCode getDamagedReasonCode() {
        return damagedReasonCode;
    }

    public void setDamagedReasonCode(ReasonCode damagedReasonCode) {
        this.damagedReasonCode = damagedReasonCode;
    }

    public ReasonCode getPickupReasonCode() {
        return pickupReasonCode;
    }

    public void setPickupReasonCode(ReasonCode pickupReasonCode) {
        this.pickupReasonCode = pickupReasonCode;
    }

    public Double getBaseLineSize1() {
        return baseLineSize1;
    }

    public void setBaseLineSize1(Double baseLineSize1) {
        this.baseLineSize1 = baseLineSize1;
    }

    public Double getBaseLineSize2() {
        return baseLineSize2;
    }

    public void setBaseLineSize2(Double baseLineSize2) {
        this.baseLineSize2 = baseLineSize2;
    }

    public Double getBaseLineSize3() {
        return baseLineSize3;
    }

    public void setBaseLineSize3(Double baseLineSize3) {
        this.baseLineSize3 = baseLineSize3;
    }


    public Boolean isValid() {
        // An explicit TRUE short-circuits to true; a null or FALSE flag defers to the planned
        // sizes instead. So setValid(false) on an order with plannedSize1 = 0.0 still returns
        // true, because a non-null planned size makes isDeliveryValid true.
        return isValid != null && isValid ? true : isDeliveryValid();

    }

    public void setValid(Boolean valid) {
        isValid = valid;
    }

    /**
     * Checks if this order is a pickup
     *
     * @return true, if any planned pickup size is greater than zero
     */
    public boolean isPickup() {
        // Only strictly positive sizes count here, whereas isPickup(AbstractDelivery) accepts any
        // non-zero value: plannedPickupSize1 = -1.0 gives false here and true there.
        return plannedPickupSize1 != null && plannedPickupSize1 > 0 ||
                plannedPickupSize2 != null && plannedPickupSize2 > 0 ||
                plannedPickupSize3 != null && plannedPickupSize3 > 0;
    }

    /**
     * Checks if this order is a delivery
     *
     * @return true, if any planned delivery size is greater than zero
     */
    public boolean isDelivery() {
        return plannedSize1 != null && plannedSize1 > 0 ||
                plannedSize2 != null && plannedSize2 > 0 ||
                plannedSize3 != null && plannedSize3 > 0;
    }

    /**
     * Checks if the given delivery has a planned pickup size
     *
     * @param delivery the Delivery
     * @return true, if any planned pickup size is set and not zero, otherwise false
     */
    public boolean isPickup(AbstractDelivery delivery) {
        // Examines only the argument and ignores this instance's own fields; a null argument
        // throws NullPointerException on the first getter call.
        return isPickupNullOrEmpty(delivery);
    }

    /**
     * Checks if the given delivery has a planned delivery size
     *
     * @param delivery the Delivery
     * @return true, if any planned delivery size is set and not zero, otherwise false
     */
    public boolean isDelivery(AbstractDelivery delivery) {

        return (isDeliveryNullOrEmpty(delivery));
    }

    private boolean isDeliveryNullOrEmpty(AbstractDelivery delivery) {

        // Returns true as soon as any planned size is non-null and not zero, negatives included;
        // with all three null or 0.0 the result is false.
        return (delivery.getPlannedSize1() != null && delivery.getPlannedSize1() != 0) ||
                (delivery.getPlannedSize2() != null && delivery.getPlannedSize2() != 0) ||
                (delivery.getPlannedSize3() != null && delivery.getPlannedSize3() != 0);
    }

    private boolean isPickupNullOrEmpty(AbstractDelivery delivery) {

        return (delivery.getPlannedPickupSize1() != null && delivery.getPlannedPickupSize1() != 0) ||
                (delivery.getPlannedPickupSize2() != null && delivery.getPlannedPickupSize2() != 0) ||
                (delivery.getPlannedPickupSize3() != null && delivery.getPlannedPickupSize3() != 0);
    }

    /**
     * Checks if this order has a actual delivery size
     *
     * @return True if there is an actual delivery size, otherwise false.
     */
    public boolean hasActualDeliverySize() {
        // Any non-null value counts, so an actual size recorded as 0.0 still means the driver
        // entered a result.
        return actualSize1 != null || actualSize2 != null || actualSize3 != null;
    }

    /**
     * Checks if this order has a actual pickup size
     *
     * @return True if there is an actual pickup size, otherwise false.
     */
    public boolean hasActualPickupSize() {
        return actualPickupSize1 != null || actualPickupSize2 != null || actualPickupSize3 != null;
    }

    /**
     * Returns true when the delivery has been physically treated, else false
     *
     * @return true, if is treated
     */
    public boolean isTreated() {
        // Defaults to true, so a damaged order, or one whose planned sizes are neither delivery
        // nor pickup, always counts as treated.
        boolean result = true;
        if (!isDamaged()) {
            // Delivery takes precedence over pickup. With plannedSize1 = 5, plannedPickupSize1 =
            // 2, and only actualPickupSize1 recorded, the result is false because the delivery
            // branch checks only the actual delivery sizes.
            if (isDelivery()) {
                result = (actualSize1 != null || actualSize2 != null || actualSize3 != null);
            } else if (isPickup()) {
                result = (actualPickupSize1 != null || actualPickupSize2 != null || actualPickupSize3 != null);
            }
        }

        return result;
    }

    public boolean isDamaged() {
        // Any non-null damaged size counts, including 0.0, and this short-circuits isTreated to
        // true.
        return (damagedSize1 != null || damagedSize2 != null || damagedSize3 != null);
    }

    private boolean isDeliveryValid() {
        // If no delivery size and no pickup size defined then flag it as
        // invalid

        boolean deliveryUnplanned = getPlannedSize1() == null && getPlannedSize2() == null && getPlannedSize3() == null;
        boolean pickupUnplanned = getPlannedPickupSize1() == null && getPlannedPickupSize2() == null
                && getPlannedPickupSize3() == null;

        // Invalid only when all six planned delivery and pickup sizes are null; a single planned
        // size of 0.0 is enough to make it valid.
        return !deliveryUnplanned || !pickupUnplanned;
    }

    public String getIdentifier() {
        return "";
    }

    /**
     * Clears every driver-recorded value and every reason code, but keeps the id, planned sizes,
     * baseline sizes and validity flag. Afterwards, a planned delivery reports isTreated() false
     * again.
     */
    public void resetDeliveryState() {
        actualSize1 = null;
        actualSize2 = null;
        actualSize3 = null;
        deliveryReasonCode = null;

        actualPickupSize1 = null;
        actualPickupSize2 = null;
        actualPickupSize3 = null;
        pickupReasonCode = null;

        damagedSize1 = null;
        damagedSize2 = null;
        damagedSize3 = null;
        damagedReasonCode = null;
        shortReasonCode = null;
        overReasonCode = null;
    }

    public <T extends AbstractDelivery> T getDeliveryRequest(Class<T> type) {
        T instance;
        try {
            // Needs an accessible no-argument constructor on type; if there is none, the
            // reflective failure is rethrown below as an unchecked RuntimeException.
            instance = type.newInstance();
            // Copies only the id and the actual, pickup and damaged results. The planned and
            // baseline sizes stay null on the new instance, and its validity flag keeps its
            // initial value.
            instance.setId(getId());
            instance.setActualSize1(getActualSize1());
            instance.setActualSize2(getActualSize2());
            instance.setActualSize3(getActualSize3());

            instance.setActualPickupSize1(getActualPickupSize1());
            instance.setActualPickupSize2(getActualPickupSize2());
            instance.setActualPickupSize3(getActualPickupSize3());

            instance.setDamagedSize1(getDamagedSize1());
            instance.setDamagedSize2(getDamagedSize2());
            instance.setDamagedSize3(getDamagedSize3());

            // Runs after the sizes are copied and adds at most one reason code to the request.
            setReasonCode(this, instance);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Error creating delivery request");
        }
        return instance;
    }

    private void setReasonCode(AbstractDelivery delivery, AbstractDelivery request) {
        // Checks in the order damaged, delivery, over, pickup, short, and transfers only the first
        // non-null code after converting it through getRequestReasonCode. If both damaged and
        // short codes are set, the request gets only the damaged one and its short code stays
        // null.
        if (delivery.getDamagedReasonCode() != null) {
            request.setDamagedReasonCode(delivery.getDamagedReasonCode().getRequestReasonCode());
        } else if (delivery.getDeliveryReasonCode() != null) {
            request.setDeliveryReasonCode(delivery.getDeliveryReasonCode().getRequestReasonCode());
        } else if (delivery.getOverReasonCode() != null) {
            request.setOverReasonCode(delivery.getOverReasonCode().getRequestReasonCode());
        } else if (delivery.getPickupReasonCode() != null) {
            request.setPickupReasonCode(delivery.getPickupReasonCode().getRequestReasonCode());
        } else if (delivery.getShortReasonCode() != null) {
            request.setShortReasonCode(delivery.getShortReasonCode().getRequestReasonCode());
        }
    }
}
