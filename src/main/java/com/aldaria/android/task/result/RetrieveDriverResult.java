package com.aldaria.android.task.result;

import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfService;

/**
 * clase para almacenar el resultado que se obtiene al consultar un drvier. Se retorna el driver, junto con su
 * información de horas de servicio.
 *
 */
public class RetrieveDriverResult {

    /**
     * Driver obtenido.
     */
    private Driver driver;

    /**
     * Horas de servicio obtenidas.
     */
    private HoursOfService hoursOfService;

    /**
     * Constructor de la clase.
     *
     * @param driver Driver obtenido.
     * @param hoursOfService Horas de servicio obtenidas.
     */
    public RetrieveDriverResult(Driver driver, HoursOfService hoursOfService) {
        // The fields are assigned only here, so the pair never changes after construction. No null
        // check is made on either value.
        this.driver = driver;
        this.hoursOfService = hoursOfService;
    }

    /**
     * Obtiene el driver.
     */
    public Driver getDriver() {
        return driver;
    }

    /**
     * Obtiene las horas de servicio.
     */
    public HoursOfService getHoursOfService() {
        return hoursOfService;
    }
}
