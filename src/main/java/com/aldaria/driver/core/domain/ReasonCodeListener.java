/*
 * Callback that receives the chosen reason code kind, its id and a quantity.
 */
package com.aldaria.driver.core.domain;

public interface ReasonCodeListener {
    void onClick(ReasonCodeType reasonCodeType, Integer reasonCodeId, Double quantity);
}
