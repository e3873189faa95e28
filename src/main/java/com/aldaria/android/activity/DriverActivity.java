/*
 * Handles driver sign-in. The login field is pre-filled from saved preferences, and credentials
 * can be typed or supplied by a QR code scan. On SAVE, either a disabled route is re-enabled
 * locally for the same driver, or RetrieveDriverTask runs in the background. A successful
 * retrieval stores the driver and hours of service in Session and opens RegisterDeviceActivity for
 * a result. treatRegisterDeviceResult then either persists everything, starts the chat service and
 * schedules hours-remaining alerts, or deletes the retrieved entities. onResume skips this screen
 * entirely when a driver is already logged in or a pending route exists.
 */
package com.aldaria.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.provider.AndroidServiceProvider;
import com.aldaria.android.service.MenuService;
import com.aldaria.android.task.RetrieveDriverTask;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.android.task.result.RetrieveDriverResult;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.Version;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.logger.UserIdentifierProvider;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.io.IOException;
import java.io.InterruptedIOException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.driver_activity)
public class DriverActivity extends BaseActivity {

    @InjectView(R.id.versionLabel)
    private TextView labelVersion;
    @InjectView(R.id.driverLogin)
    private TextView driverLogin;
    @InjectView(R.id.input_login)
    private EditText inputLogin;

    @InjectView(R.id.inputPassword)
    private EditText inputPassword;
    @InjectView(R.id.password)
    private TextView driverPassword;

    @Inject
    LoginService loginService;
    @Inject
    RetrieveDriverTask retrieveDriverTask;
    @Inject
    RouteService routeService;
    /**
     * Two MobileVersionService fields are injected: this one deletes downloaded archives, and
     * versionManager supplies the version label.
     */
    @Inject
    MobileVersionService mobileVersionService;
    @Inject
    AndroidServiceProvider androidServiceProvider;
    @Inject
    MobileVersionService versionManager;
    @Inject
    QrCodeUtil qrCodeUtil;
    @Inject
    UserIdentifierProvider userIdentifierProvider;
    @Inject
    MenuService menuService;

    /**
     * driver and hoursOfService are filled from Session when device registration returns, then
     * used by persistDriver or cancelRegisterDevice.
     */
    private Driver driver;
    private Context context;
    private HoursOfService hoursOfService;
    /**
     * Set from the FROM_CONTROLLER intent extra, defaulting to false; when true, the back button
     * does nothing.
     */
    private Boolean isFromController = false;

    /**
     * A plain-text scan result only fills the login field; the structured overload does nothing
     * here. Structured QR data with a password is applied in onResume through
     * qrCodeUtil.getQrCodeData().
     */
    private final QrCodeUtil.QrCodeResponseListener qrCodeResponseListener = new QrCodeUtil.QrCodeResponseListener() {

        @Override
        public void onResult(String result) {
            inputLogin.setText(result);
        }

        @Override
        public void onResult(QrCodeData result) {
            // no implementation needed
        }
    };

    /**
     * Session must hold the driver and hours of service before RegisterDeviceActivity starts,
     * because treatRegisterDeviceResult reads them back from Session. Interruption is ignored.
     */
    private final TaskResultListener<RetrieveDriverResult> resultListener = new TaskResultListener<RetrieveDriverResult>() {

        @Override
        public void onSuccess(RetrieveDriverResult result) {
            Session.getSession().addDriver(result.getDriver());
            Session.getSession().addHoursOfService(result.getHoursOfService());
            openRegisterDeviceActivity();
        }

        @Override
        public void onError(MonetException exception) {
            treatException(exception);
        }

        @Override
        public void onInterrupt() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the hours-remaining schedules can be given a Context later.
        context = this;
        setResources();
    }

    /**
     * Called again after the I18N_LIST result, so labels and hints follow a language change.
     */
    private void setResources() {
        driverLogin.setText(i18N.get("mobile.driver.login"));
        driverPassword.setText(i18N.get("driver.password"));
        inputLogin.setHint(i18N.get("driver.hint.login"));
        inputPassword.setHint(i18N.get("driver.hint.password"));
    }

    @Override
    protected void extractParamsFromIntent() {
        isFromController = getIntent().getBooleanExtra(BundleHelper.FROM_CONTROLLER.getValue(), false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        labelVersion.setText(i18N.get("general.version", (Object) versionManager.getDriverVersion()));
        extractParamsFromIntent();
        loadDriver();
    }

    /**
     * After copying login and password into the fields, the credentials, locale and server are
     * cleared on the given object. An auto-flagged code starts validation straight away, as if
     * SAVE had been pressed.
     */
    private void handleQrCodeResponse(QrCodeData result) {
        inputLogin.setText(result.getLogin());
        inputPassword.setText(result.getPassword());

        result.setLogin(null);
        result.setPassword(null);
        result.setLocale(null);
        result.setServer(null);

        if (result.isAuto()) {
            validateDriver(inputLogin.getText().toString().trim());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An already logged driver or a pending route sends the user straight on. Otherwise QR
        // data carrying a password is applied, or the password field is blanked. The menu is then
        // rebuilt.
        if (driverService.isCurrentDriverLogged() || routeService.isPendingRouteEnabled()) {
            goToControllerActivity();
        } else {
            if (qrCodeUtil.getQrCodeData() != null && qrCodeUtil.getQrCodeData().getPassword() != null) {
                handleQrCodeResponse(qrCodeUtil.getQrCodeData());
            } else {
                inputPassword.setText("");
            }
            invalidateOptionsMenu();
        }
    }

    private void loadDriver() {
        // With no saved login, the field keeps its layout default.
        String login = SharedPreferenceHelper.getString(SharedPreferenceKey.DRIVER_LOGIN.getValue());
        if (login != null)
            inputLogin.setText(login);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.EQUIPMENT:
                treatEquipmentResult(resultCode);
                break;

            case RequestCode.QR_CODE_SCAN:
                qrCodeUtil.handleQrCodeResponse(this, resultCode, data, qrCodeResponseListener);
                break;

            case RequestCode.REGISTER_DEVICE:
                treatRegisterDeviceResult(resultCode);
                break;

            case RequestCode.I18N_LIST:
                setResources();
                break;

            default:
                logger.i("Receive a unexpected result code from request code:" + requestCode);
        }
    }

    /**
     * A null session driver just closes the screen. RESULT_OK clears downloaded version data,
     * persists the driver, tags crash reports, starts the chat service and schedules alerts before
     * finishing. RESULT_CANCELED removes the retrieved entities. Any other code does nothing.
     */
    private void treatRegisterDeviceResult(int resultCode) {
        driver = Session.getSession().getDriver();
        hoursOfService = Session.getSession().getHoursOfService();

        if (driver == null) {
            finish();
        } else if (resultCode == RESULT_OK) {
            deleteDownloadVersionsInfo();
            deleteDownloadedArchives();
            saveDriveAndRestoreMenu();

            logger.crashlyticsSetString("GM_DRIVER", userIdentifierProvider.getDriverInfo());
            logger.crashlyticsSetString("GM_CUSTOMER", userIdentifierProvider.getCustomerId());

            androidServiceProvider.startChatService(this);
            hoursRemainingReset();
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            cancelRegisterDevice();
        }
    }

    /**
     * Hours of service is deleted only when present. If deletion fails, an alert is shown and the
     * activity stays open.
     */
    private void cancelRegisterDevice() {
        try {
            driverService.delete(driver);
            if (hoursOfService != null)
                hoursOfServiceService.delete(hoursOfService);
            finish();
        } catch (MonetException e) {
            logger.e("", e);
            dialogBuilder.alert().context(this).cancelable(false).message("error.delete.entity")
                    .emptyPositiveButtonListener().build();
        }
    }

    /**
     * Runs only when current hours of service exist and the stored driver matches the typed
     * credentials. A stored initial time of 0 means nothing is scheduled. Otherwise the lunch and
     * break alerts are both scheduled from that same initial time.
     */
    private void hoursRemainingReset() {
        if (hoursOfServiceService.getCurrentHoursOfService() != null && isSameDriver(driverService.getCurrentDriver())) {

            if (SharedPreferenceHelper.getLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue()) != 0L) {
                HoursRemainingUtil.schedule(hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType(),
                        i18N, context, "hoursRemainingLunchFlag",
                        SharedPreferenceHelper.getLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue()));
                HoursRemainingUtil.schedule(hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType(),
                        i18N, context, "hoursRemainingBreakFlag",
                        SharedPreferenceHelper.getLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue()));
            }
        }
    }

    private void deleteDownloadedArchives() {
        mobileVersionService.deleteDownloadedArchive(Version.ALDARIA_DRIVER);
        mobileVersionService.deleteDownloadedArchive(Version.ALDARIA_UPDATER);
    }

    /**
     * Cancelling equipment selection logs out; accepting passes RESULT_OK to the caller and
     * closes.
     */
    private void treatEquipmentResult(int resultCode) {

        switch (resultCode) {
            case RESULT_CANCELED:
                loginService.mobileLogout();
                break;

            case RESULT_OK:
                setResult(RESULT_OK);
                finish();
                break;

            default:
                logger.i("Equipment result was return a unexpected result code");
        }
    }

    /**
     * Only the login is required; an empty password passes.
     */
    private boolean credentialsIsValid(String login) {
        return !StringUtil.isEmpty(login);
    }

    private void openRegisterDeviceActivity() {
        Intent intent = new Intent(this, RegisterDeviceActivity.class);
        startActivityForResult(intent, RequestCode.REGISTER_DEVICE);
    }

    /**
     * The argument is used only for the check; the task re-reads both fields, trimming the login
     * but not the password. The task runs in the background and reports through resultListener.
     */
    private void validateDriver(String login) {
        if (credentialsIsValid(login)) {
            retrieveDriverTask.setLogin(inputLogin.getText().toString().trim());
            retrieveDriverTask.setPassword(inputPassword.getText().toString());
            retrieveDriverTask.setResultListener(resultListener);
            retrieveDriverTask.execute();
        } else {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"),
                    i18N.get("driver.credentialsRequired"), i18N.get("general.button.ok"), this, null);
        }
    }

    /**
     * The login matches case-insensitively after trimming, and the password must match exactly
     * without trimming. For example, stored "DRV01" matches typed " drv01 ". A null driver never
     * matches.
     */
    private boolean isSameDriver(Driver driver) {
        return driver != null && driver.getLogin().equalsIgnoreCase(inputLogin.getText().toString().trim())
                && driver.getPassword().equals(inputPassword.getText().toString());
    }

    private void openQrCodeScan() {
        qrCodeUtil.openQRCodeScan(this);
    }

    private void saveDriveAndRestoreMenu() {
        persistDriver();
        menuService.restoreMenu();
    }

    /**
     * Existing hours of service are deleted before the session's record is inserted, leaving the
     * session one as the stored record.
     */
    private void persistDriver() {
        driver.setLogged(true);
        driverService.createUniqueDriver(driver);
        hoursOfServiceService.deleteHos();
        hoursOfServiceService.insertHOS(hoursOfService);
    }

    /**
     * && binds tighter than ||. A dialog is shown when the cause is neither an IOException nor a
     * ConnectionNoAvailableException, or when the stored driver does not match the typed
     * credentials. A network failure for a matching stored driver just finishes. Example:
     * ConnectionNoAvailableException with matching credentials finishes.
     */
    private boolean treatException(MonetException exception) {
        if (exception.getCause() instanceof InterruptedIOException) {
            toastManager.showLong(i18N.get("driver.network.interrupted"));
        } else if (!(exception.getCause() instanceof IOException) && !(exception instanceof ConnectionNoAvailableException)
                || !isSameDriver(driverService.getCurrentDriver())) {
            dialogUtil.getErrorDialogBuilder().show(DriverActivity.this, i18N.get("aldaRia.label"), null, exception);
        } else
            finish();
        return true;
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        return buildMenu(menu, UIKey.DRIVER_AUTHENTICATE, null);
    }

    @Override
    protected void onMenuOptionSelected(UIAction uiAction) {
        switch (uiAction) {
            case SAVE:
                // A disabled route for the same driver is re-enabled and the driver logged in
                // locally with no network call. Either branch sets SHOULD_JUMP_HOS to true.
                if (routeService.isDisabled() && isSameDriver(driverService.getCurrentDriver())) {
                    SharedPreferenceHelper.setBoolean(SharedPreferenceKey.SHOULD_JUMP_HOS.getValue(), true);
                    routeService.enableRoute();
                    driverService.logDriver();
                    finish();
                } else {
                    SharedPreferenceHelper.setBoolean(SharedPreferenceKey.SHOULD_JUMP_HOS.getValue(), true);
                    inputLogin.clearFocus();
                    inputPassword.clearFocus();
                    validateDriver(inputLogin.getText().toString().trim());
                }
                break;

            case QR_CODE_READ:
                openQrCodeScan();
                break;

            case PRIVACY_POLICY:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;

            default:
                super.onMenuOptionSelected(uiAction);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when this screen was opened from the controller.
        if (!isFromController)
            super.onBackPressed();
    }
}
