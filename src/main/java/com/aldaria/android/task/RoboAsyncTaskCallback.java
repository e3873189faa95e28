package com.aldaria.android.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.android.task.listener.DialogActivityAdapter;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.driver.core.i18n.I18N;
import com.solberen.webclient.exception.MonetException;

import roboguice.activity.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.util.Ln;
import roboguice.util.RoboAsyncTask;

@SuppressWarnings("unused")
public abstract class RoboAsyncTaskCallback<ResultT> extends RoboAsyncTask<ResultT> {

    protected TaskResultListener resultListener;

    protected boolean showDialog = true;

    private boolean isRunning;

    protected DialogActivityAdapter dialogActivityAdapter;

    /**
     * Cancelling the dialog finishes the host activity with RESULT_CANCELED. The adapter must
     * therefore be set when the click arrives.
     */
    protected final DialogInterface.OnClickListener onClickDialogCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogActivityAdapter.finishActivity(Activity.RESULT_CANCELED);
        }
    };

    @Inject
    protected Context context;

    @Inject
    protected I18N i18N;

    @Inject
    protected DialogUtil dialogUtil;

    protected RoboAsyncTaskCallback(Context context){
        super(context);
    }

    /**
     * Metodo para saber si la tarea se encuentra en ejecución.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Método para setear el listado de resultados.
     *
     * @param resultListener El resultado de la tarea.
     */
    public void setResultListener(TaskResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onPreExecute() throws Exception {
        // A dialog appears only if showDialog is true and the message is non-null. The base
        // message is null, so only subclasses that override getProgressDialogMessage get a dialog.
        if(isShowDialog() && getProgressDialogMessage() != null){
            dialogActivityAdapter.showDialog(getProgressDialogMessage());
        }
    }

    @Override
    protected void onSuccess(ResultT type) throws Exception{
        super.onSuccess(type);

        if(resultListener != null){
            resultListener.onSuccess(type);
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        if(resultListener != null){
            // Listeners receive the error as a MonetException; any other exception is wrapped in one.
            resultListener.onError(MonetException.wrap(e));
        }
        Ln.e(e);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        // Runs after success, error or interruption alike, so isRunning is cleared on every path.
        isRunning = false;
        // Dismisses whenever showDialog is true, even if no message was shown in onPreExecute.
        if( isShowDialog()){
            dialogActivityAdapter.dismissDialog();
        }
    }

    @Override
    protected void onInterrupted(Exception e) {
        if(resultListener != null){
            resultListener.onInterrupt();
        }

        Ln.e(e);
    }

    /**
     * Método para obtener el mensaje del diálogo de progreso
     * @return El mensaje a mostrar.
     */
    protected String getProgressDialogMessage(){
        return null;
    }

    /**
     * Método para llamar la tarea.
     * @return
     * @throws Exception Excepción no manejada.
     */
    @Override
    public ResultT call() throws Exception {
        // Subclasses that override call() without calling super leave isRunning false.
        isRunning = true;
        return null;
    }

    /**
     * Observes the activity's destruction in order to kill any thread created
     * by this task.
     *
     * @param ignored
     */
    protected void onActivityDestroy(@Observes OnDestroyEvent ignored) {
        Ln.d("Killing background thread %s", this);
        // Interrupts the background thread when the observed activity is destroyed.
        cancel(true);
    }

    /**
     * Método que cancela la tarea.
     * @param mayInterruptIfRunning Indica su puede o no interumpir la tarea.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean result =false;
        try{
            // An UnsupportedOperationException from the superclass is swallowed, and cancel then
            // reports false.
            result = super.cancel(mayInterruptIfRunning);
        }
        catch( UnsupportedOperationException ignored ) {
        }
        return result;
    }

    /**
     * Método que detiene la tarea.
     */
    public void stop(){
        try{
            // An IllegalStateException from cancelling is ignored, so stop() never throws it.
            cancel(true);
        }
        catch(IllegalStateException e){
        }
    }

    /**
     * Obtiene el valor que indica si muestra o no el dialog.
     */
    public boolean isShowDialog() {
        return showDialog;
    }

    /**
     * Establece el valor que indica si muestra o no el dialog.
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * Método para setar el <code>dialogActivityAdapter</code>
     * @param dialogActivityAdapter el DialogActivityAdapter
     */
    public void setDialogActivityAdapter(DialogActivityAdapter dialogActivityAdapter) {
        this.dialogActivityAdapter = dialogActivityAdapter;
    }
}
