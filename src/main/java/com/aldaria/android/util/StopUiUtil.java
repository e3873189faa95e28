/*
 * Builds display strings for stops and deliveries. The delivery and pickup lines are made from
 * translated labels and the planned sizes, each named by its configured alias. Each text has two
 * variants: one asks the stop whether the delivery is a delivery or pickup, and the other asks the
 * delivery itself. Both return an empty string when the case doesn't apply. A separate pair of
 * helpers fills missing sizes or aliases with "--".
 */
package com.aldaria.android.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.AbstractDelivery;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.util.StringUtil;

import java.text.DecimalFormat;

@Singleton
public class StopUiUtil {
    private static final String DEFAULT_SIZE = "--";
    private static final String DEFAULT_DELIVERY_LABEL = "Delivery";
    private static final String DEFAULT_PICKUP_LABEL = "Pickup";
    private static final String SEPARATOR = ": ";
    @Inject
    I18N i18N;

    @Inject
    public StopUiUtil() {

    }

    public <T extends AbstractDelivery> String getDeliveryText(Stop stop, T baseDelivery, GlobalConfiguration config) {

        return stop.isDelivery(baseDelivery) ? concatDeliveryText(baseDelivery, config) : "";
    }

    public <T extends AbstractDelivery> String getDeliveryText(T baseDelivery, GlobalConfiguration config) {

        return baseDelivery.isDelivery() ? concatDeliveryText(baseDelivery, config) : "";
    }

    /**
     * Joins the label, a space and up to three size parts. With every size set, it gives "Delivery
     * Kg: 12.50, Vol: 3.00, Pal: 1.00"; the comma follows only the first two parts.
     */
    private <T extends AbstractDelivery> String concatDeliveryText(T baseDelivery, GlobalConfiguration config) {

        return i18N.get("order.delivery", DEFAULT_DELIVERY_LABEL) + " "
                + formatSizeMessage(config.getSize1Alias(), baseDelivery.getPlannedSize1(), true)
                + formatSizeMessage(config.getSize2Alias(), baseDelivery.getPlannedSize2(), true)
                + formatSizeMessage(config.getSize3Alias(), baseDelivery.getPlannedSize3(), false);
    }


    public <T extends AbstractDelivery> String getPickupText(Stop stop, T baseDelivery, GlobalConfiguration config) {

        return stop.isPickup(baseDelivery) ? concatPickupText(baseDelivery, config) : "";
    }

    public <T extends AbstractDelivery> String getPickupText(T baseDelivery, GlobalConfiguration config) {

        return baseDelivery.isPickup() ? concatPickupText(baseDelivery, config) : "";
    }

    private <T extends AbstractDelivery> String concatPickupText(T baseDelivery, GlobalConfiguration config) {

        return i18N.get("order.pickup", DEFAULT_PICKUP_LABEL) + " "
                + formatSizeMessage(config.getSize1Alias(), baseDelivery.getPlannedPickupSize1(), true)
                + formatSizeMessage(config.getSize2Alias(), baseDelivery.getPlannedPickupSize2(), true)
                + formatSizeMessage(config.getSize3Alias(), baseDelivery.getPlannedPickupSize3(), false);
    }

    /**
     * Null and zero sizes yield an empty part, so they vanish from the line. Other values are
     * formatted to two decimals using the default locale's decimal separator. For example, alias
     * "Kg" and 12.5 give "Kg: 12.50, " when sep is true.
     */
    private String formatSizeMessage(String alias, Double size, boolean sep) {

        String text = "";
        if (size != null && size != 0.0) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String value = decimalFormat.format(size);
            text = alias + SEPARATOR + value + (sep ? ", " : "");
        }
        return text;
    }

    /**
     * Null shows as "--". Otherwise Double's own text is used, so 2.0 shows as "2.0" without
     * two-decimal formatting.
     */
    public String formatSize(Double size) {
        return size == null ? DEFAULT_SIZE : String.valueOf(size);
    }

    public String formatAlias(String alias) {
        return StringUtil.isEmpty(alias) ? "--" : alias;
    }

}
