/*
 * Lets the user enter or scan the server address, then checks it, stores it and tests it before
 * leaving the screen. The address comes from storage on start, from typing, or from a QR scan that
 * qrCodeUtil reports back through qrCodeResponseListener into the edit field. Save, or an auto QR
 * code, runs validateServerAddress, which cleans the text, matches it against
 * SERVER_ADDRESS_PATTERN, saves it and starts ServerTestTask. That task fetches the mobile
 * configuration off the main thread. On success it closes the screen, or first opens the locale
 * list when no i18n resource is present, and a RESULT_OK from that list also closes it.
 */
package com.aldaria.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListI18NLocaleActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.service.I18NResourceService;
import com.aldaria.driver.core.service.MobileConfigService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.regex.Pattern;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(2130903138)
public class ServerActivity extends BaseActivity {

    private static final Pattern SERVER_ADDRESS_PATTERN = Pattern.compile("(^http:\\/\\/|^https:\\/\\/)\\S*(:\\d*){0,1}(\\/\\S*){0,1}$");

    @Inject
    MobileConfigService mobileConfigService;

    @Inject
    MobileVersionService versionManager;

    @Inject
    I18NResourceService resourceManager;

    @Inject
    ServerAddressHelper serverHelper;

    @Inject
    QrCodeUtil qrCodeUtil;

    @InjectView(R.id.textServer)
    private TextView textServer;

    @InjectView(R.id.labelVersion)
    private TextView labelVersion;

    @InjectView(R.id.editTextServer)
    private EditText editText;

    /**
     * Read from the FROM_CONTROLLER extra, defaulting to false; when true the back key is ignored,
     * so the screen can only be left through the paths that call finish.
     */
    private Boolean isFromController = false;
    private ProgressDialog progressDialog;

    @Override
    protected void extractParamsFromIntent() {
        super.extractParamsFromIntent();
        isFromController = this.getIntent().getBooleanExtra(BundleHelper.FROM_CONTROLLER.getValue(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResources();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        labelVersion.setText(i18N.get("general.version", "Version %s", versionManager.getDriverVersion()));
        textServer.setText(i18N.get("general.server", "Server"));
        loadServerAddress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, null);
        // QR scan results go to qrCodeUtil, which answers through qrCodeResponseListener; a locale
        // list that returns RESULT_OK means resources are now in place, so this screen closes too.
        if (RequestCode.QR_CODE_SCAN == requestCode) {
            qrCodeUtil.handleQrCodeResponse(ServerActivity.this, resultCode, data, qrCodeResponseListener);
        } else if (RequestCode.I18N_LIST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                finish();
            }
        }
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        return buildMenu(menu, UIKey.SERVER_CONFIGURATION, null);
    }

    @Override
    protected void onMenuOptionSelected(final UIAction action) {
        switch (action) {
        case SAVE:
            validateServerAddress();
            break;
        case QR_CODE_READ:
            // Read QRCode
            openQrCodeScan();
            break;
        default:
            super.onMenuOptionSelected(action);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!isFromController) {
            super.onBackPressed();
        }
    }

    private void setResources() {
        editText.setHint(i18N.get("server.address.hint", "Server"));
    }

    private void loadServerAddress() {
        String serverAddress = serverHelper.getServerAddress();

        // A missing stored address becomes an empty field rather than null, so setServerAddress
        // does not show its QR-specific toast on a first start.
        if (serverAddress == null) {
            serverAddress = "";
        }

        setServerAddress(serverAddress);
    }

    private void saveServerAddress(final String serverAddress) {
        serverHelper.saveServerAddress(serverAddress);
    }

    private void downloadResources() {
        if (resourceManager.hasI18nResource()) {
            finish();
        } else {
            // Without i18n resources the locale list is opened under I18N_LIST, and
            // onActivityResult finishes this screen when that list returns RESULT_OK.
            startActivityForResult(new Intent(this, ListI18NLocaleActivity.class), RequestCode.I18N_LIST);
        }
    }

    /**
     * Receives both kinds of scan result: a plain string goes into the field as it is, while
     * parsed QrCodeData goes through handleQrCodeResult.
     */
    private final QrCodeUtil.QrCodeResponseListener qrCodeResponseListener = new QrCodeUtil.QrCodeResponseListener() {
        @Override
        public void onResult(String result) {
            setServerAddress(result);
        }

        @Override
        public void onResult(QrCodeData qrCodeData) {
            handleQrCodeResult(qrCodeData);
        }
    };

    private void handleQrCodeResult(QrCodeData qrCodeData) {
        setServerAddress(qrCodeData.getServer());
        // An auto QR code that carries a server validates and tests at once, as if Save were
        // pressed; the server is cleared on the data object only after it has been copied into the
        // field.
        if (qrCodeData.isAuto() && qrCodeData.getServer() != null) {
            qrCodeData.setServer(null);
            validateServerAddress();
        }
    }

    private void setServerAddress(String result) {
        // A null result leaves the field unchanged and only shows a toast.
        if (result != null) {
            editText.setText(result);
        } else {
            toastManager.showLong(i18N.get("server.not.serverAddress", "Qrcode without server address"));
        }
    }

    private void openQrCodeScan() {
        qrCodeUtil.openQRCodeScan(ServerActivity.this);
    }

    private void validateServerAddress() {
        String serverAddress = editText.getText().toString();
        serverAddress = serverAddress.trim().replace("#", "");

        // The address is stored before the test runs, so it replaces the saved address even when
        // the server test then fails.
        if (addressServerIsValid(serverAddress)) {
            saveServerAddress(serverAddress);
            ServerActivity.ServerTestTask performTest = new ServerTestTask();
            performTest.execute();
        }
    }

    private boolean addressServerIsValid(String serverAddress) {
        boolean valid = false;

        // Empty input gets its own message, and only non-empty text is matched against the
        // pattern; valid becomes true only when both checks pass.
        if (StringUtil.isEmpty(serverAddress)) {
            toastManager.showLong(i18N.get("server.address.required", "Address server is required"));
        } else if (!SERVER_ADDRESS_PATTERN.matcher(serverAddress).matches()) {
            toastManager.showLong(i18N.get("server.address.example", "Invalid server address. Verify that the address contains http or https"));
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Runs the server test: it shows a cancelable progress dialog, calls the configuration service
     * off the main thread, then dismisses the dialog and picks the next step.
     */
    class ServerTestTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set in doInBackground on failure, with any exception that is not a MonetException
         * wrapped in one, and read in onPostExecute for the error dialog.
         */
        private MonetException error;

        private final DialogInterface.OnCancelListener onCancelProgressDialog = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the task with interrupt, and AsyncTask then skips
                // onPostExecute, so no next step runs.
                ServerTestTask.this.cancel(true);
            }
        };

        private ServerTestTask() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog = dialogUtil.getProgressDialogBuilder().show(ServerActivity.this, null, i18N.get("server.address.test", "Testing server address"), true, true, onCancelProgressDialog);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Boolean success;
            try {
                // The result is true only if the configuration is retrieved and saved without any
                // exception; any throw, checked or unchecked, makes it false.
                mobileConfigService.retrieveFromNetworkAndSave();
                success = true;
            } catch (Exception e) {
                Ln.e(e, "Error accessing Routeline server.");
                if (e instanceof MonetException) {
                    error = (MonetException) e;
                } else {
                    error = new MonetException(e);
                }
                success = false;
            }

           return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if ((progressDialog != null)
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Success moves on to downloadResources; a failure with a recorded error shows that
            // error in a dialog, and any other failure shows a generic toast.
            if (success) {
                downloadResources();
            } else if (error != null) {
                dialogUtil.getErrorDialogBuilder().show(ServerActivity.this, null, null, error);
            } else {
                toastManager.showLong(i18N.get("server.address.invalid", "Server address incorrect"));
            }
        }
    }
}
