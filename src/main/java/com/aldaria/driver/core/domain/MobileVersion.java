package com.aldaria.driver.core.domain;

/**
 * A released version of the driver app on the server. The app only asks whether a newer one
 * exists for this device (see MobileVersionResponse); it reads no field of its own.
 */
public class MobileVersion {
}
