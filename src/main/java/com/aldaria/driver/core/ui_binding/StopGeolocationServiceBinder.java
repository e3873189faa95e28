/*
 * Contract for a service that geolocates one stop or a list of stops, can start its work from a
 * given stop, and can be stopped.
 */
package com.aldaria.driver.core.ui_binding;

import com.aldaria.driver.core.domain.Stop;

import java.util.List;

public interface StopGeolocationServiceBinder {
    public void stopService();
    public void setGeoLocaleForStop(Stop stop);
    public void setGeoLocaleForStops(List<Stop> stopList);
    public void setGeoLocaleStartService(Stop stop);
}
