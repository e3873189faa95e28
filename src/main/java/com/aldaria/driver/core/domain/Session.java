/*
 * Keeps one process-wide current session in a static field, with no locking. createSession
 * replaces it with a new, empty instance; the fluent add methods then fill that instance and
 * return it so calls can be chained. getSession reads the static field, and clearSession drops it.
 * Before createSession runs, or after clearSession, getSession returns null.
 */
package com.aldaria.driver.core.domain;

public class Session {

    /**
     * Shared by every caller; a second createSession discards the earlier instance and everything
     * added to it.
     */
    private static Session session;

    private Driver driver;
    private HoursOfService hoursOfService;
    private Route route;
    private Equipment equipment;
    private Configuration configuration;
    private I18NLocale i18nLocale;

    /**
     * Replaces any driver added before and returns this same instance so further add calls can
     * chain.
     */
    public Session addDriver(final Driver driver) {
        this.driver = driver;
        return this;
    }

    public Session addHoursOfService(
            final HoursOfService hoursOfService) {
        this.hoursOfService = hoursOfService;
        return this;
    }

    public Session addRoute(final Route route) {
        this.route = route;
        return this;
    }

    public Session addEquipment(final Equipment equipment) {
        this.equipment = equipment;
        return this;
    }

    public Session addConfiguration(
            final Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public Session addI18nLocale(final I18NLocale i18nLocale) {
        this.i18nLocale = i18nLocale;
        return this;
    }

    public static Session getSession() {
        return session;
    }

    public static Session createSession() {
        session = new Session();
        return session;
    }

    public static void clearSession() {
        session = null;
    }

    public Driver getDriver() {
        return driver;
    }

    public HoursOfService getHoursOfService() {
        return hoursOfService;
    }

    public Route getRoute() {
        return route;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    /**
     * Falls back to Configuration.getDefaultConfiguration when none was added, so this getter does
     * not return null for that reason.
     */
    public Configuration getConfiguration() {
        return configuration == null ? Configuration
                .getDefaultConfiguration() : configuration;
    }

    public I18NLocale getI18nLocale() {
        return i18nLocale;
    }
}
