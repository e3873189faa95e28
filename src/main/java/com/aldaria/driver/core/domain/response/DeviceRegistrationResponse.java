/*
 * Read-only pair of the stored device and its status; nothing in the class sets either field, so
 * each stays null when the answer did not fill it.
 */
package com.aldaria.driver.core.domain.response;

import com.aldaria.driver.core.domain.DeviceStatus;
import com.aldaria.driver.core.domain.MobileDevice;

/**
 * The server's answer to a device registration or check: the device as the server stored it
 * (with its id) and whether it may be used.
 */
public class DeviceRegistrationResponse {

    private MobileDevice mobileDevice;

    private DeviceStatus status;

    public MobileDevice getMobileDevice() {
        return mobileDevice;
    }

    public DeviceStatus getStatus() {
        return status;
    }
}
