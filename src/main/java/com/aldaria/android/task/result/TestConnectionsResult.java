package com.aldaria.android.task.result;

/**
 * Holder filled by TestConnectionsTask.call(). Every flag is false until set. A true server flag
 * implies the network check also passed during that run.
 */
public class TestConnectionsResult {


    /**
     * Indica si el dispositivo tiene conexión GPS.
     */
    private boolean hasGpsConnection;

    /**
     * Indica si el dispositivo tiene conexión de red.
     */
    private boolean hasNetworkConnection;

    /**
     * Indica si el dispositivo tiene conexión satisfactoria con el servidor.
     */
    private boolean hasServerConnection;

    /**
     * Obtiene el valor que indica si tiene conexión GPS.
     */
    public boolean hasGpsConnection() {
        return hasGpsConnection;
    }

    /**
     * Establece el valor que indica si tiene conexión GPS.
     *
     * @param isGpsAvailable Indica si tiene conexión GPS.
     */
    public void setHasGpsConnection(boolean isGpsAvailable) {
        this.hasGpsConnection = isGpsAvailable;
    }

    /**
     * Obtiene el valor que indica si tiene conexión de red.
     */
    public boolean hasNetworkConnection() {
        return hasNetworkConnection;
    }

    /**
     * Establece el valor que indica si tiene conexión de red.
     *
     * @param isGpsConnected Indica si tiene conexión de red.
     */
    public void setHasNetworkConnection(boolean isGpsConnected) {
        // Despite its name, this parameter sets the network flag, not the GPS flag.
        this.hasNetworkConnection = isGpsConnected;
    }

    /**
     * Obtiene el valor que indica si tiene conexión satisfactoria con el servidor.
     */
    public boolean hasServerConnection() {
        return hasServerConnection;
    }

    /**
     * Establece el valor que indica si tiene conexión satisfactoria con el servidor.
     *
     * @param hasServerConnection Indica si tiene conexión satisfactoria con el servidor.
     */
    public void setHasServerConnection(boolean hasServerConnection) {
        this.hasServerConnection = hasServerConnection;
    }
}
