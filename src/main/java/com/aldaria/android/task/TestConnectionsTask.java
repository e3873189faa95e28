package com.aldaria.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.android.task.result.TestConnectionsResult;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

/**
 * Tarea para validar las conexiones GPS, red y servidor.
 *
 */
public class TestConnectionsTask extends RoboAsyncTaskCallback<TestConnectionsResult>  {



    /**
     * These fields hide the inherited dialogUtil and i18N of the same names. Code in this class
     * reads these copies.
     */
    @Inject
    DialogUtil dialogUtil  ;

    @Inject
    I18N i18N;

    @Inject
    RequestNetwork requestNetwork;


    private NativeLocationHelper nativeLocationHelper;

    /**
     * Persistence the dialog progress instance.
     */
    private ProgressDialog progressDialog;

    @Inject
    I18NLocaleService i18NLocaleService;


    /**
     * Constructor
     *
     * @param context
     */
    @Inject
    public TestConnectionsTask(Context context) {
        super(context);
        // The helper is built from the constructor context rather than injected.
        this.nativeLocationHelper = new NativeLocationHelper(context);
    }

    @Override
    protected void onPreExecute() {
        // Does not call super, so dialogActivityAdapter is not used. This task shows its own
        // cancellable dialog, and cancelling that dialog cancels the task through
        // onCancelProgressDialog.
        progressDialog = dialogUtil.getProgressDialogBuilder().show(getContext(), null,i18N.get("status.test.connections", "Testing connections") , true, true, onCancelProgressDialog);
    }

       /**
     * Método para obtener la ejecución de la tarea para validar la conexión.
     *  @see com.aldaria.android.task.RoboAsyncTaskCallback#call()
     */
    @Override
    public TestConnectionsResult call() {
        // Checks run in order: GPS, then network, then server. The server check repeats the
        // network check. super.call() is not invoked, so isRunning stays false.
        TestConnectionsResult result = new TestConnectionsResult();
        result.setHasGpsConnection(hasGpsConnection());
        result.setHasNetworkConnection(hasNetworkConnection());
        result.setHasServerConnection(hasServerConnection());

        return result;
    }

    @Override
    protected void onSuccess(TestConnectionsResult result){

        try {
            // Wrapped so that an exception thrown by the listener is only logged and does not
            // escape onSuccess.
            super.onSuccess(result);

        } catch (Exception error) {
            Ln.e(error, "Error on method On Success on class Test Connection Task");
        }
    }

    @Override
    protected void onFinally() throws RuntimeException {
        // Overrides without calling super. isRunning is not reset and the adapter is never
        // touched; only this task's own dialog is dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
        }
    }





    /**
     * Método para saber si se tiene conexión GPS.
     *
     * @return true: si tiene conexión GPS, false: en otro caso.
     */
    private boolean hasGpsConnection() {
        return this.nativeLocationHelper.isGPSProviderEnabled();
    }


    /**
     * Método para saber si se tiene conexión a la red.
     *
     * @return true: si tiene conexión, de otro modo false
     */
    private boolean hasNetworkConnection() {
        // Starts as true, and only ConnectionNoAvailableException turns it false. Any other
        // exception propagates out of call().
        boolean isConnected = true;
        try {
            requestNetwork.checkIsConnectedAvailable();
        } catch (ConnectionNoAvailableException e) {
            Ln.e(e,"Error to check network");
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Método para saber si se tiene conexión al servidor.
     *
     * @return true: si tiene conexión al servidor, de otro modo false
     */
    private boolean hasServerConnection() {
        // The server counts as reachable only if the network check passes and fetching the locale
        // from the network raises no MonetException.
        boolean isConnected = false;

        if (hasNetworkConnection()){
            try {
                i18NLocaleService.retrieveFromNetwork();
                isConnected = true;
            } catch (MonetException e) {
                e.printStackTrace();
                Ln.e(e, "Error accessing AldaRia server.");
            }
        }
        return isConnected;
    }

    /**
     * Método en cuando se cancela el diálogo.
     */
    private final DialogInterface.OnCancelListener onCancelProgressDialog = (dialog) -> cancel(true);



}
