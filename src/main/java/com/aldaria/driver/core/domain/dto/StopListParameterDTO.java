/*
 * Write-only parameter holder: setters fill the stop list, and the cancel time and cancel code
 * that apply to every stop in it. Each value stays null until its setter runs.
 */
package com.aldaria.driver.core.domain.dto;

import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.domain.Stop;

import java.util.Date;
import java.util.List;

/**
 * Request body of a bulk stop action: the stops (by key) and the values shared by all of them.
 */
public class StopListParameterDTO {

    private List<Stop> stops;

    private Date actualCancel;

    private CancelCode cancelCode;

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }

    public void setActualCancel(Date actualCancel) {
        this.actualCancel = actualCancel;
    }

    public void setCancelCode(CancelCode cancelCode) {
        this.cancelCode = cancelCode;
    }
}
