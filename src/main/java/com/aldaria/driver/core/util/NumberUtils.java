/*
 * Formats doubles with a DecimalFormat pattern, always with '.' as the decimal separator.
 */
package com.aldaria.driver.core.util;

import java.text.DecimalFormat;

public final class NumberUtils {

    private static final String DOUBLE_FORMAT = "0.00";
    public final static String FORMAT_ONE_DECIMAL_CASE = "0.0";

    private NumberUtils(){}

    /**
     * @param value double
     * @return 2-decimal double
     */
    @Deprecated
    public static String formatDouble (double value) {
        // DecimalFormat rounds half-even by default, so 3.456 gives "3.46" and 2.125 gives "2.12".
        DecimalFormat twoDForm = new DecimalFormat(DOUBLE_FORMAT);
        // The pattern uses the default locale's symbols, so a comma separator such as "3,46" is
        // rewritten to "3.46".
        return twoDForm.format(value).replace(",", ".");
    }

    public static String formatDouble (double value, String doubleFormat) {
        DecimalFormat twoDForm = new DecimalFormat(doubleFormat);
        return twoDForm.format(value).replace(",", ".");
    }
}
