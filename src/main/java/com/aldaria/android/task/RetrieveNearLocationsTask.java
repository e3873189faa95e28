package com.aldaria.android.task;

import android.content.Context;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.LocationDistance;
import com.aldaria.driver.core.domain.LocationNear;
import com.aldaria.driver.core.service.LocationService;

import java.util.List;

/**
 * Task that asks LocationService for locations near the stored LocationNear. setLocationNear must
 * be called before the task runs, because call() passes the field exactly as it stands.
 */
public class RetrieveNearLocationsTask extends RoboAsyncTaskCallback<List<LocationDistance>> {

    @Inject
    LocationService locationManager;

    private LocationNear locationNear;

    @Inject
    protected RetrieveNearLocationsTask(final Context context) {
        super(context); }

    /**
     * Método para Obtener los Locations cercanos.
     *
     * @return List<LocationDistance> El listado del resultado de las localizaciones cercanas.
     */
    @Override
    public List<LocationDistance> call() throws Exception {
        // This override does not call super.call(), so isRunning stays false while this task runs.
        return locationManager.getLocationsNear(locationNear);
    }

    /**
     * Método para Setear las localizaciones cercanas.
     *
     * @param locationNear
     */
    public void setLocationNear(LocationNear locationNear) {
        this.locationNear = locationNear;
    }

}
