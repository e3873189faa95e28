/*
 * Swaps decimal separators in numeric text, replacing every comma with a dot or every dot with a
 * comma.
 */
package com.aldaria.android.util;

import com.google.inject.Singleton;

@Singleton
public class NumberUtil {

    private static final String COMMA = ",";
    private static final String DOT = ".";

    public String replaceCommaToDot(String value) {
        return value.replace(COMMA, DOT);
    }

    public String replaceDotToComma(String value) {
        return value.replace(DOT, COMMA);
    }
}
