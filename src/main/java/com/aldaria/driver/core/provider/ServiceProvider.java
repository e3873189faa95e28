/*
 * Declares start and stop calls for the app's services, with separate control of the GPS service.
 */
package com.aldaria.driver.core.provider;

public interface ServiceProvider {

    void startServices();

    void stopServices();

    void startGpsService();

    void stopGpsService();
}
