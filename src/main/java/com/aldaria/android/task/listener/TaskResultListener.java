package com.aldaria.android.task.listener;

import com.solberen.webclient.exception.MonetException;

/**
 * Interfaz para obtener los eventos de las tareas.
 *
 * @param <ResultT>
 */
public interface TaskResultListener<ResultT> {

    /**
     * Método que se invoca cuando ocurre un error.
     *
     * @param exception La excepción del error.
     */
    void onError(MonetException exception);


    /**
     * Método que se invoca cuando se obtiene una respuesta correcta.
     *
     * @param type El resultado.
     */
    void onSuccess(ResultT type);


    /**
     * Método que se invoca cuando se interrumpe la tarea.
     */
    void onInterrupt();

}
