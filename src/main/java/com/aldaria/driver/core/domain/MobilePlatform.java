package com.aldaria.driver.core.domain;

/**
 * Possible mobile device platforms
 */
public enum MobilePlatform {
    /**
     * Stored by name in MobileDevice, so keep constant names stable.
     */
    ANDROID,
    WINDOWS_MOBILE,
    IOS
}
