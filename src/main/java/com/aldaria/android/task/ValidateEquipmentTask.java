package com.aldaria.android.task;

import android.content.Context;

import com.google.inject.Inject;
import com.aldaria.android.provider.AndroidServiceProvider;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpClientFactory;

import java.io.IOException;
import java.util.List;

import roboguice.util.Ln;

/**
 * Clase que controla la validación de la clave de equipamiento.
 *
 */
@SuppressWarnings("unused")
public class ValidateEquipmentTask extends RoboAsyncTaskCallback<List<Equipment>> {

    /**
     * Servicio de Equipamento
     */
    @Inject
    EquipmentService equipmentService;

    /**
     * Servicio de Rutas
     */
    @Inject
    RouteService routeService;

    /**
     * Servicio de Android
     */
    @Inject
    AndroidServiceProvider androidServiceProvider;

    /**
     * The key to validate. On connection failures it is also compared with the stored
     * EQUIPMENT_KEY.
     */
    private String equipmentKey;


    @Inject
    protected ValidateEquipmentTask(Context context){
        super(context);
    }

    @Override
    protected void onPreExecute() throws Exception {
        super.onPreExecute();
    }

    /**
     * Método para mostrar el mensaje de progreso del Validar clave o equipamento.
     * @return mensaje de progreso.
     */
    @Override
    protected String getProgressDialogMessage() {
        // Non-null, so the base class shows the progress dialog for this task.
        return i18N.get("equipment.validation");
    }

    @Override
    public List<Equipment> call() throws Exception {
        // Sets a 10000 ms (10 s) timeout on the default client for this lookup. onFinally sets it
        // back to 60000 ms.
        MonetHttpClientFactory.getDefault().setTimeoutInMilliseconds(10000);
        return equipmentService.filterEquipmentByKey(equipmentKey);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        Ln.e(e);
        // Replaces the base handling for MonetException. resultListener is used without a null
        // check, so it must be set before the task runs.
        if (e instanceof MonetException) {
            treatException((MonetException) e);
        } else {
            super.onException(e);
        }
  }

    private boolean treatException(MonetException exception){
        boolean isTreat = true;

        // Treated as offline when the error is ConnectionNoAvailableException or its cause is an
        // IOException.
        if(exception instanceof ConnectionNoAvailableException || exception.getCause() instanceof IOException) {
            // Offline, but with pending route disabled and the same key already stored: the loaded
            // route is resumed, services start, and the listener gets onSuccess(null) instead of
            // an error.
            if(routeService.isPendingRouteDisabled() &&
                    SharedPreferenceHelper.getString(SharedPreferenceKey.EQUIPMENT_KEY.getValue()).equals(equipmentKey)) {
                //Cargamos la ruta y activamos los servicios.
                Route route = routeService.getLoadedRoute();
                route.setInProgress(true);
                routeService.updateRouteQuietly(route);
                androidServiceProvider.startServices();
                resultListener.onSuccess(null);
            } else {
                resultListener.onError(exception);
            }
        } else {
            resultListener.onError(exception);
        }
        return isTreat;
    }

    @Override
    protected void onFinally() throws RuntimeException {
        super.onFinally();

        // Runs after success or failure and restores the 60000 ms (60 s) timeout.
        MonetHttpClientFactory.getDefault().setTimeoutInMilliseconds(60000);
    }

    public void setEquipmentKey(String equipmentKey) {
        this.equipmentKey = equipmentKey;
    }
}
