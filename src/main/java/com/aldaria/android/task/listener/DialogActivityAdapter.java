package com.aldaria.android.task.listener;

/**
 * Interfaz que se debe implementar para el manejo del dialog y sus eventos
 *
 */
public interface DialogActivityAdapter {

    /**
     * Muestra el diàlogo a travès del mensaje recibido
     * @param message
     */
    void showDialog(String message);

    /**
     * Oculta el diálogo.
     */
    void dismissDialog();

    /**
     * Termina la ejecución de la actividad actual.
     *
     * @param resultCode Código de resultado.
     */
    void finishActivity(int resultCode);
}
