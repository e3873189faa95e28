/*
 * Shows one order as either a delivery or a pickup and records how it was fulfilled. The subclass
 * loads the order from the id in the intent and supplies the title key and the description, while
 * this class fills the type and up to three planned sizes. A menu action opens the shared order
 * dialog, unless the stop still needs its service started or required reason codes are missing.
 * When a reason code is picked, the listener rewrites the order's actual, damaged or zero sizes in
 * proportion to size 1, passes the order to treatDelivery and closes with RESULT_OK.
 */
package com.aldaria.android.activity.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.dialog.OrderDialogBuilder;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.service.MenuService;
import com.aldaria.driver.core.domain.AbstractDelivery;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.domain.ReasonCodeListener;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.service.ReasonCodeService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.NumberUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(2130903128)
public abstract class BaseDeliveryDetailActivity extends BaseActivity {

    /**
     * Each size row is a label, separator and value triple; disableSize1 to disableSize3 hide all
     * three views of a row together.
     */
    @InjectView(R.id.deliveryType)
    protected TextView deliveryType;
    @InjectView(R.id.deliverySize1Label)
    protected TextView deliverySize1Label;
    @InjectView(R.id.deliverySeparatorSize1)
    protected TextView deliverySeparatorSize1;
    @InjectView(R.id.deliverySize1)
    protected TextView deliverySize1;
    @InjectView(R.id.deliverySize2Label)
    protected TextView deliverySize2Label;
    @InjectView(R.id.deliverySeparatorSize2)
    protected TextView deliverySeparatorSize2;
    @InjectView(R.id.deliverySize2)
    protected TextView deliverySize2;
    @InjectView(R.id.deliverySize3Label)
    protected TextView deliverySize3Label;
    @InjectView(R.id.deliverySeparatorSize3)
    protected TextView deliverySeparatorSize3;
    @InjectView(R.id.deliverySize3)
    protected TextView deliverySize3;
    @InjectView(R.id.deliveryDescriptionLabel)
    protected TextView deliveryDescriptionLabel;
    @InjectView(R.id.deliveryDescriptionSeparator)
    protected View deliveryDescriptionSeparator;
    @InjectView(R.id.deliveryDescription)
    protected TextView deliveryDescription;

    /**
     * Supplies the per-type reason code lists that are checked before the order dialog may open.
     */
    @Inject
    protected ReasonCodeService reasonCodeService;
    /**
     * One injected dialog instance is reused for every menu action, so it is detached from the
     * fragment manager before each show.
     */
    @Inject
    protected OrderDialogBuilder orderDialogBuilder;
    /**
     * Source of the configured names shown as the three size labels.
     */
    @Inject
    GlobalConfigurationService globalConfigurationService;
    /**
     * Provides the actions hidden from this screen's menu.
     */
    @Inject
    MenuService menuService;

    /**
     * Set by the subclass lookup in extractParamsFromIntent; stays null when the intent id is 0.
     */
    protected AbstractDelivery abstractDelivery;

    /**
     * Closes the screen once the missing-id alert is confirmed.
     */
    private final DialogInterface.OnClickListener onClickConfirmationButton = (dialog, which) -> finish();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applyTitle reads abstractDelivery, so the identifier appears in the title only if the
        // order is already loaded at this point.
        setTitle(applyTitle());

        // The labels come from the global configuration and are set for both delivery and pickup
        // orders, before any row is hidden.
        GlobalConfiguration globalConfiguration = globalConfigurationService.getActualGlobalConfiguration();
        deliverySize1Label.setText(globalConfiguration.getSize1Alias());
        deliverySize2Label.setText(globalConfiguration.getSize2Alias());
        deliverySize3Label.setText(globalConfiguration.getSize3Alias());
    }

    protected String applyTitle() {
        // The title resource key comes from the subclass and is filled with the delivery
        // identifier, or with an empty value when no delivery was passed.
        return i18N.get(this.getActionBarResourceKey(), new Object[]{abstractDelivery != null ? abstractDelivery.getIdentifier() : ""});
    }

    @Override
    protected void extractParamsFromIntent() {

        // getIntExtra returns the default 0 when the extra is absent, so 0 means no order was
        // passed.
        Integer id = getIntent().getIntExtra(BundleHelper.DELIVERY_ID.getValue(), 0);
        if (id != 0) {
            abstractDelivery = getAbstractDeliveryById(id);
        } else {
            // The screen stays open behind this alert and finishes only when its button is
            // pressed.
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("delivery.id.zero"), this, onClickConfirmationButton);
        }
    }

    @Override
    protected void fillResources() {
        // No delivery was passed: the alert from extractParamsFromIntent closes the screen.
        if (abstractDelivery == null) {
            return;
        }
        // Delivery orders show planned sizes formatted through NumberUtils, while pickups show the
        // raw value through String.valueOf.
        if (abstractDelivery.isDelivery()) {
            setDeliveryOrderDetails();
        } else {
            setPickupOrderDetails();
        }
        setupDeliveryDescription();
    }

    @Override
    protected List<UIAction> getUiActionExclusionList() {
        // These actions are removed from the menu built by onPrepareToBuildMenu.
        return menuService.getReasonTypesToExclusion();
    }

    /**
     * A null planned pickup size hides its whole row rather than showing an empty value.
     */
    private void setPickupOrderDetails() {
        deliveryType.setText(i18N.get("order.pickup"));
        if (abstractDelivery.getPlannedPickupSize1() != null) {
            deliverySize1.setText(String.valueOf(abstractDelivery.getPlannedPickupSize1()));
        } else {
            disableSize1();
        }

        if (abstractDelivery.getPlannedPickupSize2() != null) {
            deliverySize2.setText(String.valueOf(abstractDelivery.getPlannedPickupSize2()));
        } else {
            disableSize2();
        }

        if (abstractDelivery.getPlannedPickupSize3() != null) {
            deliverySize3.setText(String.valueOf(abstractDelivery.getPlannedPickupSize3()));
        } else {
            disableSize3();
        }
    }

    private void disableSize1() {
        deliverySize1Label.setVisibility(View.GONE);
        deliverySeparatorSize1.setVisibility(View.GONE);
        deliverySize1.setVisibility(View.GONE);
    }

    private void disableSize2() {
        deliverySize2Label.setVisibility(View.GONE);
        deliverySeparatorSize2.setVisibility(View.GONE);
        deliverySize2.setVisibility(View.GONE);
    }

    private void disableSize3() {
        deliverySize3Label.setVisibility(View.GONE);
        deliverySeparatorSize3.setVisibility(View.GONE);
        deliverySize3.setVisibility(View.GONE);

    }

    /**
     * Protected so a subclass can hide the description rows from setupDeliveryDescription when it
     * has nothing to show.
     */
    protected void disableDeliveryDescription() {
        deliveryDescriptionLabel.setVisibility(View.GONE);
        deliveryDescription.setVisibility(View.GONE);
        deliveryDescriptionSeparator.setVisibility(View.GONE);
    }

    private void setDeliveryOrderDetails() {
        deliveryType.setText(i18N.get("order.delivery"));
        if (abstractDelivery.getPlannedSize1() != null) {
            deliverySize1.setText(NumberUtils.formatDouble(abstractDelivery.getPlannedSize1()));
        } else {
            disableSize1();
        }

        if (abstractDelivery.getPlannedSize2() != null) {
            deliverySize2.setText(NumberUtils.formatDouble(abstractDelivery.getPlannedSize2()));
        } else {
            disableSize2();
        }

        if (abstractDelivery.getPlannedSize3() != null) {
            deliverySize3.setText(NumberUtils.formatDouble(abstractDelivery.getPlannedSize3()));
        } else {
            disableSize3();
        }
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        // The menu is built for the order-level delivery key with the current UI state.
        return buildMenu(menu, UIKey.ORDER_LEVEL_DELIVERY, getUIState());
    }

    @Override
    protected void onMenuOptionSelected(UIAction action) {
        // Configuration is read from the session on every selection, so the mandatory-reason flags
        // follow the latest session.
        Configuration configuration = Session.getSession().getConfiguration();
        Stop stop = stopService.getStop(getStopKey());
        // While the stop still waits for a service start and was not bulk-arrived, only the
        // mandatory-start message is shown and no dialog opens.
        if (stopService.isPendingStartService(getStopKey()) && !stop.isBulkArrive()) {
            stopService.showStartServiceMandatoryMessage();
        } else {
            // The listener is set on the shared builder each time so the chosen reason code
            // reports back to this activity's reasonCodeListener.
            orderDialogBuilder.setReasonCodeListener(reasonCodeListener);
            // In each case, when reasons are mandatory for that type and the matching list is
            // empty, an alert is shown and the method returns before the dialog opens.
            switch (action) {
                case ORDER_SHORT:
                    if (configuration.getMandatoryReasonForShort()) {
                        if (CollectionUtil.isEmpty(reasonCodeService.getShortReasonCodes())) {
                            showDialogNeedReasonCode();
                            return;
                        }
                    }
                    orderDialogBuilder.setReasonCodeType(ReasonCodeType.SHORT_REASON_CODE);
                    break;
                case ORDER_OVER:
                    if (configuration.getMandatoryReasonForOver()) {
                        if (CollectionUtil.isEmpty(reasonCodeService.getOverReasonCodes())) {
                            showDialogNeedReasonCode();
                            return;
                        }
                    }
                    orderDialogBuilder.setReasonCodeType(ReasonCodeType.OVER_REASON_CODE);
                    break;
                case ORDER_DAMAGED:
                    if (configuration.getMandatoryReasonForDamaged()) {
                        if (CollectionUtil.isEmpty(reasonCodeService.getDamagedReasonCodes())) {
                            showDialogNeedReasonCode();
                            return;
                        }
                    }
                    orderDialogBuilder.setReasonCodeType(ReasonCodeType.DAMAGED_REASON_CODE);
                    break;
                case ORDER_DELIVERY:
                    if (configuration.getMandatoryReasonForDelivery()) {
                        if (CollectionUtil.isEmpty(reasonCodeService.getDeliveryReasonCodes())) {
                            showDialogNeedReasonCode();
                            return;
                        }
                    }
                    orderDialogBuilder.setReasonCodeType(ReasonCodeType.DELIVERY_REASON_CODE);
                    break;
                case ORDER_UNDELIVERABLE:
                    if (configuration.getMandatoryReasonForShort()) {
                        if (CollectionUtil.isEmpty(reasonCodeService.getShortReasonCodes())) {
                            showDialogNeedReasonCode();
                            return;
                        }
                    }
                    orderDialogBuilder.setReasonCodeType(ReasonCodeType.UNDELIVERABLE_REASON_CODE);
                    break;
            }
            // The dialog receives planned size 1 of whichever side, delivery or pickup, the order
            // is.
            orderDialogBuilder.setDeliveryValue(getDeliverySize(abstractDelivery));
            // Removal must happen before show, because the same fragment instance is added again.
            removePreviousFragments();
            orderDialogBuilder.show(getSupportFragmentManager(), "Order");
        }
    }

    /**
     * Does nothing when no builder was injected.
     */
    public void removePreviousFragments() {
        if (orderDialogBuilder != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(orderDialogBuilder)
                    .commit();
            // Runs the removal synchronously so the following show does not find the fragment
            // still attached.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void showDialogNeedReasonCode() {
        // The null click listener means the alert only dismisses; the chosen action is dropped and
        // must be selected again.
        dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"), i18N.get("reasonCode.need.register"), i18N.get("general.button.ok"), this, null);
    }


    /**
     * Called by the order dialog with the chosen reason type, reason id and entered size; every
     * listed type resets the order's state before sizes are written, so values from an earlier
     * choice are not mixed in.
     */
    private final ReasonCodeListener reasonCodeListener = new ReasonCodeListener() {
        @Override
        public void onClick(ReasonCodeType reasonCodeType, Integer reasonCodeId, Double size) {
            if (reasonCodeType == ReasonCodeType.SHORT_REASON_CODE) {
                abstractDelivery.resetDeliveryState();
                setSizesToPartialDelivery(abstractDelivery, size);
                treatDelivery(abstractDelivery, reasonCodeId, reasonCodeType);
            } else if (reasonCodeType == ReasonCodeType.DELIVERY_REASON_CODE) {
                abstractDelivery.resetDeliveryState();
                setSizesToFullDelivery(abstractDelivery);
                treatDelivery(abstractDelivery, reasonCodeId, reasonCodeType);
            } else if (reasonCodeType == ReasonCodeType.OVER_REASON_CODE) {
                abstractDelivery.resetDeliveryState();
                setSizesToPartialDelivery(abstractDelivery, size);
                treatDelivery(abstractDelivery, reasonCodeId, reasonCodeType);
            } else if (reasonCodeType == ReasonCodeType.DAMAGED_REASON_CODE) {
                abstractDelivery.resetDeliveryState();
                setSizesToDamaged(abstractDelivery, size);
                treatDelivery(abstractDelivery, reasonCodeId, reasonCodeType);
            } else if (reasonCodeType == ReasonCodeType.UNDELIVERABLE_REASON_CODE) {
                abstractDelivery.resetDeliveryState();
                setSizesToFullUndeliverable(abstractDelivery);
                // an undeliverable order is handled as a short with all sizes set to zero
                treatDelivery(abstractDelivery, reasonCodeId, ReasonCodeType.SHORT_REASON_CODE);
            }
            // The result and finish run for any reason type, including types none of the branches
            // above handle.
            setResult(RESULT_OK);
            finish();
        }
    };

    private Double getDeliverySize(AbstractDelivery abstractDelivery) {
        // Only size 1 is passed; sizes 2 and 3 are later derived from it in proportion.
        return abstractDelivery.isDelivery() ? abstractDelivery.getPlannedSize1() : abstractDelivery.getPlannedPickupSize1();
    }

    /**
     * Copies all three planned sizes into the actual sizes of the active side, nulls included.
     */
    private void setSizesToFullDelivery(AbstractDelivery abstractDelivery) {
        if (abstractDelivery.isDelivery()) {
            abstractDelivery.setActualSize1(abstractDelivery.getPlannedSize1());
            abstractDelivery.setActualSize2(abstractDelivery.getPlannedSize2());
            abstractDelivery.setActualSize3(abstractDelivery.getPlannedSize3());
        } else {
            abstractDelivery.setActualPickupSize1(abstractDelivery.getPlannedPickupSize1());
            abstractDelivery.setActualPickupSize2(abstractDelivery.getPlannedPickupSize2());
            abstractDelivery.setActualPickupSize3(abstractDelivery.getPlannedPickupSize3());
        }
    }

    /**
     * Scales sizes 2 and 3 by the ratio of the entered size to planned size 1, e.g. planned 10, 4
     * and 20 with size 7.5 gives factor 0.75 and actual 7.5, 3.0 and 15.0.
     */
    private void setSizesToPartialDelivery(AbstractDelivery abstractDelivery, Double size) {
        if (abstractDelivery.isDelivery()) {

            // A null or zero planned size 1 cannot serve as divisor, so only actual size 1 is set
            // and sizes 2 and 3 are left as they are.
            if (abstractDelivery.getPlannedSize1() != null && abstractDelivery.getPlannedSize1() != 0) {

                BigDecimal factor = new BigDecimal(size, MathContext.DECIMAL128);
                // The factor is kept to 10 decimal places with HALF_EVEN, e.g. size 1 over planned
                // 3 gives 0.3333333333.
                factor = factor.divide(new BigDecimal(abstractDelivery.getPlannedSize1(), MathContext.DECIMAL128), 10, RoundingMode.HALF_EVEN);

                abstractDelivery.setActualSize1(size);
                if (abstractDelivery.getPlannedSize2() != null) {
                    // A null planned size 2 leaves actual size 2 untouched rather than setting it
                    // to zero.
                    abstractDelivery.setActualSize2(factor.multiply(new BigDecimal(abstractDelivery.getPlannedSize2(), MathContext.DECIMAL128)).doubleValue());

                }
                if (abstractDelivery.getPlannedSize3() != null) {
                    abstractDelivery.setActualSize3(factor.multiply(new BigDecimal(abstractDelivery.getPlannedSize3(), MathContext.DECIMAL128)).doubleValue());
                }
            } else {
                abstractDelivery.setActualSize1(size);
            }
        } else {
            // The pickup branch uses the same ratio rule on the pickup sizes, with planned pickup
            // size 1 as divisor.
            if (abstractDelivery.getPlannedPickupSize1() != null && abstractDelivery.getPlannedPickupSize1() != 0) {

                BigDecimal factor = new BigDecimal(size, MathContext.DECIMAL128);
                factor = factor.divide(new BigDecimal(abstractDelivery.getPlannedPickupSize1(), MathContext.DECIMAL128), 10, RoundingMode.HALF_EVEN);

                // Actual pickup size 1 is rebuilt as factor times planned size 1, so it equals the
                // entered size only up to the 10-digit rounding of the factor.
                abstractDelivery.setActualPickupSize1(factor.multiply(new BigDecimal(abstractDelivery.getPlannedPickupSize1(), MathContext.DECIMAL128)).doubleValue());
                if (abstractDelivery.getPlannedPickupSize2() != null) {
                    abstractDelivery.setActualPickupSize2(factor.multiply(new BigDecimal(abstractDelivery.getPlannedPickupSize2(), MathContext.DECIMAL128)).doubleValue());
                }
                if (abstractDelivery.getPlannedPickupSize3() != null) {
                    abstractDelivery.setActualPickupSize3(factor.multiply(new BigDecimal(abstractDelivery.getPlannedPickupSize3(), MathContext.DECIMAL128)).doubleValue());
                }
            } else {
                // With no usable planned pickup size 1, only actual pickup size 1 takes the
                // entered size.
                abstractDelivery.setActualPickupSize1(size);
            }
        }
    }

    /**
     * The entered size is the damaged part of size 1; the other sizes are split into damaged and
     * actual parts in the same ratio.
     */
    private void setSizesToDamaged(AbstractDelivery abstractDelivery, Double size) {
        if (abstractDelivery.isDelivery()) {
            setDeliveryDamagedSize(abstractDelivery, size);
        } else {
            setPickupDamagedSize(abstractDelivery, size);
        }
    }

    /**
     * Works like setDeliveryDamagedSize but on the planned and actual pickup sizes; damaged sizes
     * are shared fields for both sides.
     */
    private void setPickupDamagedSize(AbstractDelivery abstractDelivery, Double size) {
        if (abstractDelivery.getPlannedPickupSize1() != null && abstractDelivery.getPlannedPickupSize1() != 0) {
            BigDecimal factor = new BigDecimal(size, MathContext.DECIMAL128);
            // factor is the damaged share of planned size 1, used for damaged sizes 2 and 3.
            factor = factor.divide(new BigDecimal(abstractDelivery.getPlannedPickupSize1(), MathContext.DECIMAL128), 10, RoundingMode.HALF_EVEN);

            BigDecimal pickupFactor = new BigDecimal(abstractDelivery.getPlannedPickupSize1(), MathContext.DECIMAL128);
            pickupFactor = pickupFactor.subtract(new BigDecimal(size, MathContext.DECIMAL128));
            // pickupFactor is the undamaged share, (planned - size) / planned, used for actual
            // sizes 2 and 3.
            pickupFactor = pickupFactor.divide(new BigDecimal(abstractDelivery.getPlannedPickupSize1(), MathContext.DECIMAL128), 10, RoundingMode.HALF_EVEN);

            // Actual size 1 is the exact difference of the two doubles, without the 10-digit
            // rounding used by the factors.
            abstractDelivery.setActualPickupSize1((new BigDecimal(abstractDelivery.getPlannedPickupSize1()).subtract((new BigDecimal(size)))).doubleValue());
            abstractDelivery.setDamagedSize1(size);

            if (abstractDelivery.getPlannedPickupSize2() != null) {
                abstractDelivery.setActualPickupSize2(pickupFactor.multiply(new BigDecimal(abstractDelivery.getPlannedPickupSize2(), MathContext.DECIMAL128)).doubleValue());
                abstractDelivery.setDamagedSize2(factor.multiply(new BigDecimal(abstractDelivery.getPlannedPickupSize2(), MathContext.DECIMAL128)).doubleValue());
            }
            if (abstractDelivery.getPlannedPickupSize3() != null) {
                abstractDelivery.setActualPickupSize3(pickupFactor.multiply(new BigDecimal(abstractDelivery.getPlannedPickupSize3(), MathContext.DECIMAL128)).doubleValue());
                abstractDelivery.setDamagedSize3(factor.multiply(new BigDecimal(abstractDelivery.getPlannedPickupSize3(), MathContext.DECIMAL128)).doubleValue());
            }
        } else {
            // With no usable planned pickup size 1, only damaged size 1 is recorded and the actual
            // sizes are not touched.
            abstractDelivery.setDamagedSize1(size);
        }
    }

    /**
     * Example: planned 10, 5 and 20 with size 2 gives factor 0.2 and deliveryFactor 0.8, so actual
     * 8, 4, 16 and damaged 2, 1, 4.
     */
    private void setDeliveryDamagedSize(AbstractDelivery abstractDelivery, Double size) {
        // The zero check keeps both factor divisions away from a zero divisor.
        if (abstractDelivery.getPlannedSize1() != null && abstractDelivery.getPlannedSize1() != 0) {
            BigDecimal factor = new BigDecimal(size, MathContext.DECIMAL128);
            factor = factor.divide(new BigDecimal(abstractDelivery.getPlannedSize1(), MathContext.DECIMAL128), 10, RoundingMode.HALF_EVEN);

            BigDecimal deliveryFactor = new BigDecimal(abstractDelivery.getPlannedSize1(), MathContext.DECIMAL128);
            deliveryFactor = deliveryFactor.subtract(new BigDecimal(size, MathContext.DECIMAL128));
            deliveryFactor = deliveryFactor.divide(new BigDecimal(abstractDelivery.getPlannedSize1(), MathContext.DECIMAL128), 10, RoundingMode.HALF_EVEN);

            // Actual size 1 is computed by subtraction, not from deliveryFactor, so it carries no
            // factor rounding.
            abstractDelivery.setActualSize1((new BigDecimal(abstractDelivery.getPlannedSize1()).subtract((new BigDecimal(size)))).doubleValue());
            abstractDelivery.setDamagedSize1(size);

            // A null planned size leaves both its actual and damaged values untouched.
            if (abstractDelivery.getPlannedSize2() != null) {
                abstractDelivery.setActualSize2(deliveryFactor.multiply(new BigDecimal(abstractDelivery.getPlannedSize2(), MathContext.DECIMAL128)).doubleValue());
                abstractDelivery.setDamagedSize2(factor.multiply(new BigDecimal(abstractDelivery.getPlannedSize2(), MathContext.DECIMAL128)).doubleValue());
            }
            if (abstractDelivery.getPlannedSize3() != null) {
                abstractDelivery.setActualSize3(deliveryFactor.multiply(new BigDecimal(abstractDelivery.getPlannedSize3(), MathContext.DECIMAL128)).doubleValue());
                abstractDelivery.setDamagedSize3(factor.multiply(new BigDecimal(abstractDelivery.getPlannedSize3(), MathContext.DECIMAL128)).doubleValue());
            }
        } else {
            // Without a usable planned size 1, only damaged size 1 takes the entered size.
            abstractDelivery.setDamagedSize1(size);
        }
    }

    /**
     * Sets all three actual sizes of the active side to zero, including sizes whose planned value
     * is null.
     */
    private void setSizesToFullUndeliverable(AbstractDelivery abstractDelivery) {
        if (abstractDelivery.isDelivery()) {
            abstractDelivery.setActualSize1(Double.valueOf(0));
            abstractDelivery.setActualSize2(Double.valueOf(0));
            abstractDelivery.setActualSize3(Double.valueOf(0));
        } else {
            abstractDelivery.setActualPickupSize1(Double.valueOf(0));
            abstractDelivery.setActualPickupSize2(Double.valueOf(0));
            abstractDelivery.setActualPickupSize3(Double.valueOf(0));
        }
    }

    /**
     * Returns the order for the intent id; the result becomes abstractDelivery, which the display
     * and the listener read.
     */
    public abstract AbstractDelivery getAbstractDeliveryById(Integer id);

    /**
     * Resource key for the title; applyTitle fills it with the order identifier as its single
     * argument.
     */
    public abstract String getActionBarResourceKey();

    /**
     * Called at the end of fillResources, after the sizes are shown, and only when an order was
     * loaded.
     */
    public abstract void setupDeliveryDescription();

    /**
     * Receives the order with its sizes already rewritten; undeliverable orders arrive here as
     * SHORT_REASON_CODE.
     */
    public abstract void treatDelivery(AbstractDelivery abstractDelivery, Integer reasonCodeId, ReasonCodeType reasonCodeType);
}
