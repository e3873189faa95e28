/*
 * Runs an equipment-then-routes lookup and reports the outcome to one IntegrationResultListener,
 * which must be set before listRoutes is called because every success and error path calls it.
 * listRoutes(key) starts the injected ValidateEquipmentTask, and its result arrives in
 * validateEquipmentResultListener. A single matching equipment is saved to shared preferences and
 * the equipment service. The routes are then fetched from the network. Every response carries the
 * same ACTION tag.
 */
package com.aldaria.android.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.task.ValidateEquipmentTask;
import com.aldaria.android.task.listener.IntegrationResultListener;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.IntegrationResponse;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class ListRoutesUtil {
    private String ACTION = "driver.integration.action.list.routes";
    @Inject
    ValidateEquipmentTask validateEquipmentTask;
    @Inject
    I18N i18N;
    @Inject
    EquipmentService equipmentService;
    @Inject
    RouteService routeService;
    /**
     * Single shared target for every result; calling the setter again redirects any result still
     * pending.
     */
    private IntegrationResultListener integrationResultListener;
    private final TaskResultListener<List<Equipment>> validateEquipmentResultListener = new TaskResultListener<List<Equipment>>() {
        // Only exactly one match counts: zero gives a not-found error and two or more give a
        // not-assigned error.
        public void onSuccess(List<Equipment> result) {
            if (result.isEmpty()) {
                integrationResultListener.onError(new IntegrationResponse(ACTION, i18N.get("driver.integration.error.equipment.not.found")));
            }
            else if (result.size() == 1) {
                saveEquipment(result.get(0));
            }
            else {
                integrationResultListener.onError(new IntegrationResponse(ACTION, i18N.get("driver.integration.error.equipment.not.assigned")));
            }
        }

        public void onError(MonetException e) {
            integrationResultListener.onError(new IntegrationResponse(ACTION, e.getMessage()));
        }

        // An interrupted task produces no callback, so the integration listener hears nothing in
        // that case.
        public void onInterrupt() {
        }
    };

    public void listRoutes(String equipmentKey) {
        validateEquipment(equipmentKey);
    }

    private void validateEquipment(String equipmentKey) {
        if (!StringUtil.isEmpty(equipmentKey)) {
            // The task is reconfigured on every call because the injected instance is shared by
            // this singleton.
            this.validateEquipmentTask.setShowDialog(false);
            this.validateEquipmentTask.setEquipmentKey(equipmentKey);
            this.validateEquipmentTask.setResultListener(this.validateEquipmentResultListener);
            this.validateEquipmentTask.execute();
        }
        else {
            this.integrationResultListener.onError(new IntegrationResponse(this.ACTION, this.i18N.get("driver.integration.error.equipment.key.empty")));
        }
    }

    private void saveEquipment(Equipment equipment) {
        // The key is stored before the routes are fetched, so later screens see this equipment
        // even if the route fetch fails.
        SharedPreferenceHelper.setString(SharedPreferenceKey.EQUIPMENT_KEY.getValue(), equipment.getKey());
        this.equipmentService.createOrUpdateEquipment(equipment);
        this.listRoutes();
    }

    private void listRoutes() {
        // The outcome arrives through the subscription: routes go to onSuccessListRoutes and any
        // throwable's message goes out as an error.
        routeService.retrieveRoutesFromNetwork().subscribe(routes -> onSuccessListRoutes(routes),
                throwable -> integrationResultListener.onError(new IntegrationResponse(ACTION, throwable.getMessage())));
    }

    private void onSuccessListRoutes(List<Route> routes) {
        // A started route takes priority. If the second of three routes has an actual start, the
        // listener receives a one-element list holding only that route. If none has started, it
        // receives all three.
        Route routeWithStart = checkIfExistRouteStarted(routes);

        if (routeWithStart != null) {
            List<Route> routesInProgress = new ArrayList<>();
            routesInProgress.add(routeWithStart);
            this.integrationResultListener.onSuccess(new IntegrationResponse(ACTION, routesInProgress));
        } else {
            this.integrationResultListener.onSuccess(new IntegrationResponse(ACTION, routes));
        }
    }

    /**
     * Returns the first route in list order whose actual start is set, or null when none has
     * started or the list is empty.
     */
    private Route checkIfExistRouteStarted(List<Route> routes) {
        for (Route route : routes) {
            if (route.getActualStart() != null) {
                return route;
            }
        }

        return null;
    }

    public void setIntegrationResultListener(IntegrationResultListener integrationResultListener) {
        this.integrationResultListener = integrationResultListener;
    }
}
