/*
 * Supplies the driver application's version as a string.
 */
package com.aldaria.driver.core.provider;

public interface VersionProvider {

    String getDriverVersion();
}
