/*
 * ORMLite-mapped, serializable set of rules for one hours-of-service type. It holds a description
 * and key, and flags for which appointment kinds (break, lunch, wait) are allowed. It also records
 * whether drive time is inferred from route actions, threshold and duration minutes for breaks and
 * lunches, and force flags for each. The class only stores and returns these values; nothing here
 * computes with them.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class HoursOfServiceType implements Serializable {

    /**
     * The primary key is supplied by the caller rather than generated, so an id must be set before
     * the row is created.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField()
    private String description;

    @DatabaseField()
    private String key;

    /**
     * The column name is singular and differs from the field name, so raw queries must use
     * "inferDriveTimeBasedRouteAction".
     */
    @DatabaseField(columnName = "inferDriveTimeBasedRouteAction")
    private Boolean inferDriveTimeBasedRouteActions;

    /**
     * Wrapper Boolean fields like this one are null when never set or when the column is null.
     * Unboxing a null into a boolean throws NullPointerException.
     */
    @DatabaseField
    private Boolean allowBreakAppointment;

    @DatabaseField
    private Boolean allowLunchAppointment;

    @DatabaseField
    private Boolean allowWaitAppointment;

    /**
     * Primitive minute fields read 0 when never set, unlike the Boolean flags, which start as
     * null.
     */
    @DatabaseField
    private int breakTimeThresholdMinutes;

    @DatabaseField
    private int breakTimeDurationMinutes;

    @DatabaseField
    private int lunchTimeThresholdMinutes;

    @DatabaseField
    private int lunchTimeDurationMinutes;

    /**
     * Declares "0" as the column default in the table schema. The Java field itself still starts
     * as null.
     */
    @DatabaseField(defaultValue = "0")
    private Boolean forceLunchTime;

    @DatabaseField(defaultValue = "0")
    private Boolean forceBreakTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Boolean getInferDriveTimeBasedRouteActions() {
        return inferDriveTimeBasedRouteActions;
    }

    public void setInferDriveTimeBasedRouteActions(Boolean inferDriveTimeBasedRouteActions) {
        this.inferDriveTimeBasedRouteActions = inferDriveTimeBasedRouteActions;
    }

    public Boolean getAllowBreakAppointment() {
        return allowBreakAppointment;
    }

    public void setAllowBreakAppointment(Boolean allowBreakAppointment) {
        this.allowBreakAppointment = allowBreakAppointment;
    }

    public Boolean getAllowLunchAppointment() {
        return allowLunchAppointment;
    }

    public void setAllowLunchAppointment(Boolean allowLunchAppointment) {
        this.allowLunchAppointment = allowLunchAppointment;
    }

    public Boolean getAllowWaitAppointment() {
        return allowWaitAppointment;
    }

    public void setAllowWaitAppointment(Boolean allowWaitAppointment) {
        this.allowWaitAppointment = allowWaitAppointment;
    }

    public int getBreakTimeThresholdMinutes() {
        return breakTimeThresholdMinutes;
    }

    public void setBreakTimeThresholdMinutes(int breakTimeThresholdMinutes) {
        this.breakTimeThresholdMinutes = breakTimeThresholdMinutes;
    }

    public int getBreakTimeDurationMinutes() {
        return breakTimeDurationMinutes;
    }

    public void setBreakTimeDurationMinutes(int breakTimeDurationMinutes) {
        this.breakTimeDurationMinutes = breakTimeDurationMinutes;
    }

    public int getLunchTimeThresholdMinutes() {
        return lunchTimeThresholdMinutes;
    }

    public void setLunchTimeThresholdMinutes(int lunchTimeThresholdMinutes) {
        this.lunchTimeThresholdMinutes = lunchTimeThresholdMinutes;
    }

    /**
     * Returns a Boolean that may be null despite the is-prefix. A caller that tests it directly in
     * a condition unboxes it and fails on null.
     */
    public Boolean isForceLunchTime() {
        return forceLunchTime;
    }

    public void setForceLunchTime(Boolean forceLunchTime) {
        this.forceLunchTime = forceLunchTime;
    }

    public Boolean isForceBreakTime() {
        return forceBreakTime;
    }

    public void setForceBreakTime(Boolean forceBreakTime) {
        this.forceBreakTime = forceBreakTime;
    }

    public int getLunchTimeDurationMinutes() {
        return lunchTimeDurationMinutes;
    }

    public void setLunchTimeDurationMinutes(int lunchTimeDurationMinutes) {
        this.lunchTimeDurationMinutes = lunchTimeDurationMinutes;
    }
}
