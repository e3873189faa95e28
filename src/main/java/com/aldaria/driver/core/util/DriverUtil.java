/*
 * Collects the id of each driver in a list.
 */
package com.aldaria.driver.core.util;

import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.User;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class DriverUtil {

    /**
     * @param drivers
     * @return List of Integer
     */
    public List<Integer> getIds(List<Driver> drivers){
        // Keeps input order and duplicates, and returns an empty list for an empty input.
        List<Integer> driverIds = new ArrayList<>();
        // Each Driver is read through its User type, which supplies getId.
        for(User driver : drivers){
            driverIds.add(driver.getId());
        }
        return driverIds;
    }
}
