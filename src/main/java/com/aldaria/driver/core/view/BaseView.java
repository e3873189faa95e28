/*
 * Empty type that each screen callback interface in this package extends.
 */
package com.aldaria.driver.core.view;

public interface BaseView {
}
