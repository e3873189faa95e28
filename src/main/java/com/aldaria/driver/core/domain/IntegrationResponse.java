/*
 * The constructor chosen decides which optional part is set, and there are no setters, so a
 * response is plain, an error, or a route list. It can never be both an error and a route list.
 */
package com.aldaria.driver.core.domain;

import java.util.List;

/**
 * Result of an action requested by another app through the integration broadcast. The action is
 * the I18N key of the action; an error carries its message, and a route listing carries the
 * routes that can be loaded.
 */
public class IntegrationResponse {

    /**
     * Final and always set; every constructor takes it first.
     */
    private final String action;

    private String errorMessage;

    private List<Route> listAvailableRoutes;

    public IntegrationResponse(String action) {
        this.action = action;
    }

    public IntegrationResponse(String action, String errorMessage) {
        this.action = action;
        this.errorMessage = errorMessage;
    }

    public IntegrationResponse(String action, List<Route> listAvailableRoutes) {
        this.action = action;
        this.listAvailableRoutes = listAvailableRoutes;
    }

    public String getAction() {
        return action;
    }

    /**
     * Null unless built with the error constructor.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Null unless this response lists routes.
     */
    public List<Route> getListAvailableRoutes() {
        return listAvailableRoutes;
    }
}
