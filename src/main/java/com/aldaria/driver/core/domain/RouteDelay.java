/*
 * Write-only delay report filled through setters before it is sent; delayType is the only field
 * read back.
 */
package com.aldaria.driver.core.domain;

import java.util.Date;

/**
 * A delay report sent to the server: who reports it, for which route (and stop, for a stop
 * delay), how late in minutes, and the reason chosen. It is not stored locally.
 */
public class RouteDelay {

    private User user;

    private Route route;

    private Stop stop;

    /**
     * A DelayTypeEnum value: ROUTE_START, ROUTE_END or STOP.
     */
    private String delayType;

    private DelayType delayReason;

    /**
     * Boxed, so a report without a delay length leaves it null, not 0.
     */
    private Integer delayMinutes;

    private Date date;

    private String remarks;

    public void setUser(User user) {
        this.user = user;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public String getDelayType() {
        return delayType;
    }

    /**
     * Kept as text rather than as the enum, so the value is whatever string is passed here;
     * nothing in this class checks it against the enum.
     */
    public void setDelayType(String delayType) {
        this.delayType = delayType;
    }

    public void setDelayReason(DelayType delayReason) {
        this.delayReason = delayReason;
    }

    public void setDelayMinutes(Integer delayMinutes) {
        this.delayMinutes = delayMinutes;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
