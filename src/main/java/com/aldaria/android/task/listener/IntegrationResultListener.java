package com.aldaria.android.task.listener;

import com.aldaria.driver.core.domain.IntegrationResponse;

/**
 * Interface para recibir la respuesta de una operación de integración.
 *
 */
public interface IntegrationResultListener {


    /**
     * Método que se invoca cuando se obtiene una respuesta correcta
     *
     * @param response La respuesta.
     */
    void onSuccess(IntegrationResponse response);


    /**
     * Método que se invoca cuando se produce un error al proceso una operación.
     *
     * @param response La respuesta con el error.
     */
    void onError(IntegrationResponse response);


}
