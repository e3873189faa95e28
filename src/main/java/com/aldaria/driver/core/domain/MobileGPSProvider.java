/*
 * Lists the two location sources, GPS and NETWORK.
 */
package com.aldaria.driver.core.domain;

public enum MobileGPSProvider {
    GPS,
    NETWORK
}
