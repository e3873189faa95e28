/*
 * Has setters only; nothing in this code reads either field back.
 */
package com.aldaria.driver.core.domain;

/**
 * Body of the request that binds the device to a module, with the app version running in it.
 */
public class MobileDeviceUser {

    private String appVersion;

    private Module module;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setModule(Module module) {
        this.module = module;
    }
}
