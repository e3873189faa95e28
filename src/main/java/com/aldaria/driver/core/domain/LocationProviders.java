/*
 * Four provider choices; LocationParameters rejects a null one.
 */
package com.aldaria.driver.core.domain;

public enum LocationProviders {
    GPS,
    NETWORK,
    BOTH,
    POSITION_TRACKING
}
