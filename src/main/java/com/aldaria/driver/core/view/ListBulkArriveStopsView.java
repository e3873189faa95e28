/*
 * Screen interface declaring no callbacks of its own beyond BaseView's.
 */
package com.aldaria.driver.core.view;

public interface ListBulkArriveStopsView extends BaseView {
}
