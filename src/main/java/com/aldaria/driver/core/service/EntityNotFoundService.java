/*
 * Handles an EntityNotFoundException from the server by entity name. For a route, it clears local
 * route data through loginService and routeService and then notifies the synchronization binder.
 * Any other named entity is rethrown wrapped in a MonetException.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.ui_binding.SynchronizationServiceBinder;
import com.solberen.webclient.exception.EntityNotFoundException;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class EntityNotFoundService {
    public static final String ROUTE_ENTITY = "com.aldaria.android.domain.Route";

    @Inject
    LoginService loginService;

    @Inject
    RouteService routeService;

    @Inject
    SynchronizationServiceBinder synchronizationServiceBinder;

    public void handleEntityNotFound(EntityNotFoundException e) throws MonetException {
        // An exception with no entity name falls through and is ignored; nothing is thrown.
        if (e.getEntityName() != null) {
            switch (e.getEntityName()) {
                case ROUTE_ENTITY:
                    handleRouteDeleted();
                    break;
                default:
                    throw new MonetException(e);
            }
        }
    }

    /**
     * Local route data is cleared first, so the binder is notified only after both deletions
     * succeed; a MonetException from either one stops the notification.
     */
    private void handleRouteDeleted() throws MonetException {
        loginService.cleanRouteData();
        routeService.deleteAll();
        synchronizationServiceBinder.notifyRemovedRoute();
    }
}
