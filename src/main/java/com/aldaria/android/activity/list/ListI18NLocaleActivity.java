/*
 * Lets the driver choose the application language. A background task fetches the available locales
 * from the network and shows them in the list, or shows an error dialog on failure. Stored QR code
 * data that requests automatic setup and names a locale selects the matching locale without user
 * input. A manual or automatic choice sets the date locale, clears the stored resource update time
 * and runs an I18NResourceTask for that locale.
 */
package com.aldaria.android.activity.list;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseSingleListOptionActivity;
import com.aldaria.android.adapter.I18NLocaleAdapter;
import com.aldaria.android.task.I18NResourceTask;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import roboguice.util.Ln;

public class ListI18NLocaleActivity extends BaseSingleListOptionActivity {

    @Inject
    I18NLocaleService i18nLocaleService;

    @Inject
    QrCodeUtil qrCodeUtil;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The second argument is a default text for the key, used for most labels on this screen.
        setTitle(i18N.get("locale.label", "Locales"));
        new I18NLocaleTask().execute();
    }

    private void handleQrCodeResponse(List<I18NLocale> locales)  {
        QrCodeData qrCodeData = qrCodeUtil.getQrCodeData();
        // All three conditions must hold, and matching against getLanguage uses exact,
        // case-sensitive equality, so "en" does not match "EN".
        if(qrCodeData != null && qrCodeData.isAuto() && qrCodeData.getLocale() != null){
            // The server is cleared whether or not a locale matches, since prepareQrCodeData runs
            // before the lookup and mutates the same object.
            qrCodeData = prepareQrCodeData(qrCodeData);
            I18NLocale i18nLocale = getLocaleFromQrcodeData(qrCodeData.getLocale(), locales);
            if(i18nLocale != null){
                // Clearing the locale after a match means that a later call with this data object
                // fails the null check and does not auto-select again.
                qrCodeData.setLocale(null);
                onSelectedLocale(i18nLocale);
            }
        }
    }

    private QrCodeData prepareQrCodeData(QrCodeData qrCodeData){
        qrCodeData.setServer(null);
        return qrCodeData;
    }

    private I18NLocale getLocaleFromQrcodeData(String language, List<I18NLocale> locales){
        // The first locale with an equal language wins, and the method returns null for an empty
        // list or no match.
        for(I18NLocale locale : locales){
            if(locale.getLanguage().equals(language)){
                return locale;
            }
        }
        return null;
    }

    @Override
    protected void fillResources() {
        buttonOk.setText(i18N.get("general.button.confirm", "Confirm"));
        buttonCancel.setText(i18N.get("general.button.cancel", "Cancel"));
    }

    @Override
    protected void onConfirm() {
        // adapterIsEmpty also covers a null adapter, which happens when the download failed or has
        // not finished yet.
        if(adapterIsEmpty()){
            toastManager.showLong(i18N.get("Locales.empty", "Locales is empty."));
        } else if(isSelectedItem()){
            // The result is set before the resources reload, and this method does not finish the
            // activity; the QR code path never sets a result.
            setResult(RESULT_OK);
            onSelectedLocale(selectedItem.intValue());
        }
    }

    private boolean adapterIsEmpty(){
        return listView.getAdapter()==null || listView.getAdapter().isEmpty();
    }

    private void onSelectedLocale(int position) {
        I18NLocale locale = (I18NLocale)listView.getAdapter().getItem(position);
        onSelectedLocale(locale);
    }

    private void onSelectedLocale(I18NLocale locale) {
        dateUtil.setLocale(new Locale(locale.getLanguage()));
        I18NResourceTask resourceTask = new I18NResourceTask(this);
        inject(resourceTask);
        // The stored update time is removed before execution, so the task starts without a
        // previous resource timestamp.
        resourceTask.setDeleteAll(true);
        SharedPreferenceHelper.remove(SharedPreferenceKey.RESOURCE_UPDATED_AT.getValue());
        resourceTask.execute(locale);
    }


    private void createAdapter(List<I18NLocale> locales) {
        // An empty list still gets an adapter, so a later confirm reports an empty list rather
        // than a null adapter.
        if(locales.isEmpty()){
            toastManager.showLong(i18N.get("Locales.empty", "Locales is empty."));
        }
        listView.setAdapter(new I18NLocaleAdapter(this, locales));
    }

    class I18NLocaleTask extends AsyncTask<Void, Void, List<I18NLocale>> {

        private MonetException error;
        private ProgressDialog progressDialog;

        private final DialogInterface.OnCancelListener onCancelProgressDialog = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                I18NLocaleTask.this.cancel(true);
            }
        };

        private I18NLocaleTask() {}

        @Override
        protected void onPreExecute() {

            progressDialog = dialogUtil.getProgressDialogBuilder().show(
                    ListI18NLocaleActivity.this, null,
                    i18N.get("Locale.list", "Retrieving locales"), true, true, onCancelProgressDialog
            );
        }

        @Override
        protected List<I18NLocale> doInBackground(Void... params) {
            List<I18NLocale> locales;
            try{
                locales = i18nLocaleService.retrieveFromNetwork();
            } catch (MonetException e) {
                Ln.e(e,"Error downloading locales from network.");
                error = e;
                // The empty list is never shown, because a non-null error sends onPostExecute to
                // the error dialog.
                locales = Collections.emptyList();
            }
            return locales;
        }

        @Override
        protected void onPostExecute(List<I18NLocale> locales) {
            // A finishing activity skips everything, including dismissing the dialog and any
            // automatic QR selection.
            if(ListI18NLocaleActivity.this.isFinishing()){
                return;
            }
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(error != null){
                dialogUtil.getErrorDialogBuilder().show(ListI18NLocaleActivity.this, null, null, error);
            } else {
                createAdapter(locales);
                handleQrCodeResponse(locales);
            }
        }
    }
}
