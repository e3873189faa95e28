/*
 * Holds one shared string key constant and cannot be instantiated.
 */
package com.aldaria.driver.core.util;

public class Extras {

    public static final String SHOW_ALERT_DIALOG = "showAlertDialog";

    private Extras() {
    }
}
