/*
 * Runs the device set-up chain for the driver app, one asynchronous step at a time, each step
 * starting the next from its success callback. Configurations and then organizations are
 * downloaded first. The device is then registered with its location, or an already stored device
 * has its status checked. A confirmed device binds its module, may start push registration, and
 * installs the updater and driver APKs when the server offers them. The shared fields (device,
 * downloadUrl, checksum, progressDialog) carry state between these callbacks and the retry
 * listeners. Every exit goes through finishActivityWithResult, and only RESULT_OK also logs in to
 * XRS.
 */
package com.aldaria.android.activity;

import com.aldaria.android.R;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.gcm.GCMRegistrationService;
import com.aldaria.android.integration.XRSIntegration;
import com.aldaria.android.task.DownloadGeneralConfigurations;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.domain.DeviceStatus;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.LauncherVersion;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.domain.MobileVersionResponse;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Version;
import com.aldaria.driver.core.domain.response.DeviceRegistrationResponse;
import com.aldaria.driver.core.exception.SdCardUnavailableException;
import com.aldaria.driver.core.exception.VersionNotFoundInFtpException;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.listener.SingleLocationTimeoutListener;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.LauncherVersionService;
import com.aldaria.driver.core.service.MobileDeviceService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.service.OrganizationService;
import com.solberen.webclient.exception.MonetException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

@ContentView(R.layout.activity_register_device)
public class RegisterDeviceActivity extends BaseActivity {

    private static final String LOG_TAG_GPS = "GM_GPS";

    /**
     * Both request codes are passed to installNewVersion and matched again in onActivityResult to
     * tell the driver install from the updater install.
     */
    private static final int REQUEST_CODE_DOWNLOAD_DRIVER = RequestCode.UPDATE_DRIVER;
    private static final int REQUEST_CODE_DOWNLOAD_UPDATER = RequestCode.UPDATE_UPDATER;

    /**
     * Retry listeners are kept as fields so every error dialog of a given step re-enters that same
     * step; each cancel listener ends the screen with RESULT_CANCELED.
     */
    private final DialogInterface.OnClickListener onClickTryAgainRegisterDevice = (dialog, whichButton) -> registerDevice();
    private final DialogInterface.OnClickListener onClickTryAgainCheckIsRegistered = (dialog, whichButton) -> checkRegistrationStatus();
    private final DialogInterface.OnClickListener onClickCancelRegistration = (dialog, whichButton) -> finishActivityWithResult(RESULT_CANCELED);
    private final View.OnClickListener onClickButtonTryAgain = view -> checkRegistrationStatus();
    private final View.OnClickListener onClickButtonCancel = view -> finishActivityWithResult(RESULT_CANCELED);

    private final DialogInterface.OnClickListener onClickTryAgainCheckVersion = (dialog, which) -> checkForNewVersion();
    /**
     * downloadUrl and checksum are read when the button is clicked, so the retry reuses the values
     * that the last downloadVersion call stored.
     */
    private final DialogInterface.OnClickListener onClickTryAgainDownloadVersion = (dialog, which) -> downloadVersion(this.downloadUrl, this.checksum);
    private final DialogInterface.OnClickListener onClickCancelTryAgain = (dialog, which) -> finishActivityWithResult(RESULT_CANCELED);
    /**
     * A corrupted or checksum-less download first deletes the stored version info and both
     * downloaded archives, then cancels.
     */
    private final DialogInterface.OnClickListener onClickInvalidChecksum = (dialog, which) -> cleanDownloadedVersionDataAndFinishActivityWithResult(RESULT_CANCELED);

    private final DialogInterface.OnClickListener onClickDeviceBlocked = (dialog, which) -> finishActivityWithResult(RESULT_CANCELED);

    private final DialogInterface.OnClickListener onClickConfirmDownloadUpdaterTryAgain = (dialog, which) -> downloadUpdater();
    private final DialogInterface.OnClickListener onClickSdCardError = (dialog, which) -> finishActivityWithResult(RESULT_CANCELED);

    @InjectView(R.id.confirmationDescription)
    TextView confirmationDescription;

    @InjectView(R.id.buttonTryAgain)
    Button buttonTryAgain;

    @InjectView(R.id.buttonCancel)
    Button buttonCancel;

    @InjectView(R.id.groupTextBar)
    LinearLayout groupTextBar;

    @InjectView(R.id.groupButtonBar)
    LinearLayout groupButtonBar;

    @Inject
    NativeLocationHelper locationHelper;

    @Inject
    ConfigurationService configurationService;

    @Inject
    DownloadGeneralConfigurations downloadGeneralConfigurations;

    @Inject
    MobileDeviceService mobileDeviceService;

    /**
     * Drives version checks, APK downloads, checksum generation and installs; the
     * mobileVersionService field below is used here only to delete downloaded archives.
     */
    @Inject
    MobileVersionService versionManager;

    @Inject
    MobileVersionService mobileVersionService;

    @Inject
    LauncherVersionService launcherVersionService;

    @Inject
    OrganizationService organizationService;

    @Inject
    XRSIntegration xrsIntegration;

    /**
     * Null until beginRegisterDevice runs. The location listener fills it in place, and
     * saveMobileDevice replaces it with the server's copy.
     */
    private MobileDevice device;
    /**
     * Set together with downloadUrl by downloadVersion before the download starts, so a retry
     * after a failed download can repeat it.
     */
    private String checksum;
    private String downloadUrl;
    /**
     * Only one progress dialog is kept: showDialog and showProgressDialog dismiss the current one
     * before storing its replacement.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate before the download chain starts, so it exists by the time
     * getLocationToCreateMobileDevice passes it to the location helper.
     */
    private SingleLocationTimeoutListener locationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: XRS is bound and the listener built before downloadConfigurations
        // starts the asynchronous chain that ends in registration.
        setupXRSIntegration();
        createLocationListener();
        setResources();
        downloadConfigurations();
    }

    private void setupXRSIntegration() {
        // Binding is only tried when the XRS app is installed; a failed bind shows a toast and
        // set-up still continues.
        if (xrsIntegration.isAppInstalled()) {
            if (!xrsIntegration.bind()) {
                toastManager.showLong(i18N.get("xrs.connect.server.error"));
                return;
            }
        }
    }

    private void setResources() {
        buttonTryAgain.setText(i18N.get("push.buttonCheckDevice"));
        confirmationDescription.setText(i18N.get("push.confirmationDescription"));
        buttonCancel.setText(i18N.get("options.button.cancel"));
    }


    /**
     * Reached only when the organizations download completes. With no stored device, a blank
     * MobileDevice is created and filled with location data before it is sent; a stored device
     * means a registration was sent before, so only its status is asked for.
     */
    final void beginRegisterDevice() {
        device = mobileDeviceService.getDevice();
        if (device == null) {
            device = new MobileDevice();
            startRegisterDeviceProcess();
        } else {
            checkRegistrationStatus();
        }
    }

    private void startRegisterDeviceProcess() {
        showDialog(i18N.get("push.beginDeviceRegister"));
        getLocationToCreateMobileDevice();
    }

    private void getLocationToCreateMobileDevice() {
        updateProgressDialog(i18N.get("general.gettingCoordinates"));
        LocationParameters.Builder builder = new LocationParameters.Builder();
        // Asks both providers, so the first fix from either one ends the wait.
        builder.setLocationProviders(LocationProviders.BOTH);
        locationHelper.requestTimeoutLocationUpdates(builder.build(), locationListener);
    }

    private void createLocationListener() {
        // Registers the device with or without coordinates once a fix arrives or the 10 s timeout expires
        locationListener = new SingleLocationTimeoutListener(locationHelper, 10000) {
            @Override
            public void onLocation(Location location) {
                // Both the fix and the timeout funnel into the same method. The device field is
                // read when the callback fires, so it is the blank device created in
                // beginRegisterDevice.
                logger.i(LOG_TAG_GPS, "Got GPS for event" + getLocalClassName());
                setLocationToDeviceAndStartProcessRegisterGCM(device, location);
            }

            @Override
            public void onTimeout() {
                logger.e(LOG_TAG_GPS, "Timeout for event " + getLocalClassName());
                setLocationToDeviceAndStartProcessRegisterGCM(device, null);
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the pending request when the screen leaves the foreground, so a late fix or
        // timeout does not start a registration while it is hidden.
        locationHelper.removeLocationUpdates(locationListener);
    }

    @Override
    protected void onDestroy() {
        // Bound once in onCreate, so released at destroy: a restarted screen still logs in to XRS.
        xrsIntegration.unbind();
        super.onDestroy();
    }

    /**
     * Runs only when the device status is OK. Success moves on to push registration and the
     * updater. The error dialog's retry calls bindModule again, and cancel ends with
     * RESULT_CANCELED.
     */
    private void bindModule() {
        showDialog(i18N.get("push.bindModule"));

        // AndroidObservable.bindActivity delivers results on the main thread and stops delivering
        // once the activity is finishing, so callbacks may touch views and dialogs.
        Observable<Object> observable = AndroidObservable
                .bindActivity(RegisterDeviceActivity.this, mobileDeviceService.bindModule());

        Subscription subscription = observable.subscribe(
                response -> downloadUpdaterAndStartServices(),
                exception -> dialogUtil.getErrorDialogBuilder().show(RegisterDeviceActivity.this, i18N.get("aldaRia.label"),
                        null, i18N.get("general.buttonTryAgain"), (MonetException) exception, (dialog, which) -> bindModule(),
                        (dialog, which) -> finishActivityWithResult(RESULT_CANCELED))
        );

        // Added to the inherited compositeSubscription so that it can be unsubscribed together
        // with the other requests of this screen.
        compositeSubscription.add(subscription);
    }

    private void downloadUpdaterAndStartServices() {
        // Push registration depends on the configuration downloaded at the start of the chain; the
        // updater step runs in either case.
        if (configurationService.getPushNotificationEnabled()) {
            GCMRegistrationService.start(this);
        }

        downloadUpdater();
    }

    private void setLocationToDeviceAndStartProcessRegisterGCM(MobileDevice mobileDevice, Location location) {
        // On timeout all four registration fields are set to null, and the device is registered
        // without a position. With a fix, the doubles are narrowed to float and the accuracy is
        // cut to an int, so an accuracy of 12.7 m is stored as 12.
        if (location == null) {
            mobileDevice.setRegistrationLatitude(null);
            mobileDevice.setRegistrationLongitude(null);
            mobileDevice.setRegistrationAccuracy(null);
            mobileDevice.setRegistrationGPSProvider(null);
        } else {
            mobileDevice.setRegistrationLatitude((float) location.getLatitude());
            mobileDevice.setRegistrationLongitude((float) location.getLongitude());
            mobileDevice.setRegistrationAccuracy((int) location.getAccuracy());
            mobileDevice.setRegistrationGPSProvider(location.getProvider());
        }

        registerDevice();
    }

    /**
     * Entered from beginRegisterDevice for a stored device, from the on-screen try-again button,
     * and from the retry of a failed check; the server's status is routed through
     * checkDeviceStatus.
     */
    private void checkRegistrationStatus() {
        showDialog(i18N.get("push.checkDevice"));

        Observable<DeviceRegistrationResponse> observable = AndroidObservable
                .bindActivity(RegisterDeviceActivity.this, mobileDeviceService.isConfirmed());

        Subscription subscription = observable.subscribe(
                response -> checkDeviceStatus(response.getStatus()),
                exception -> treatRegisterDeviceError(onClickTryAgainCheckIsRegistered, "check.device.registered.error", exception)
        );

        compositeSubscription.add(subscription);
    }

    /**
     * Logs the failure and shows a non-cancelable alert. Its positive button repeats the failed
     * step through the given listener, and its negative button ends with RESULT_CANCELED.
     */
    private void treatRegisterDeviceError(final DialogInterface.OnClickListener onClickCancelTryAgainListener,
                                          final String msg, Throwable exception) {
        logger.e("", exception);
        dialogBuilder
                .alert()
                .context(this)
                .cancelable(false)
                .message(i18N.get(msg))
                .positiveButton(i18N.get("general.buttonTryAgain"), onClickCancelTryAgainListener)
                .negativeButtonListener(onClickCancelRegistration)
                .build();
    }

    /**
     * The null and isShowing guard makes repeated calls, or calls made before any dialog exists,
     * do nothing.
     */
    public synchronized void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Receives each progress value emitted by an APK download and ignores them while the activity
     * is finishing. For example, 37 moves the bar and 100 also closes the dialog. validateChecksum
     * opens a new dialog right after the driver download in any case.
     */
    final void setDialogProgress(int progress) {
        if (!isFinishing()) {
            progressDialog.setProgress(progress);
            if (progress == 100) {
                dismissDialog();
            }
        }
    }

    /**
     * Used for the two APK downloads, whose progress arrives through setDialogProgress; it differs
     * from showDialog only in passing false instead of true as the fourth argument.
     */
    private void showProgressDialog(String message) {
        dialogUtil.safeDismissDialog(this, progressDialog);
        progressDialog = dialogUtil.getProgressDialogBuilder().show(this, null, message, false, false, null);
    }

    private void showDialog(String message) {
        dialogUtil.safeDismissDialog(this, progressDialog);
        progressDialog = dialogUtil.getProgressDialogBuilder().show(this, null, message, true, false, null);
    }

    private void showDialogInvalidChecksum() {
        dialogUtil.getErrorDialogBuilder().show(this, i18N.get("aldaRia.label"), i18N.get("updater.download.file.corrupted"), null, onClickInvalidChecksum);
    }


    /**
     * Sends the device with whatever location it received. A retry re-sends the same object
     * without asking for a new fix.
     */
    private void registerDevice() {
        showDialog(i18N.get("push.registerDeviceOnServer"));

        Observable<DeviceRegistrationResponse> observable = AndroidObservable
                .bindActivity(RegisterDeviceActivity.this, mobileDeviceService.register(device));

        Subscription subscription = observable.subscribe(
                response -> saveMobileDevice(response),
                exception -> treatRegisterDeviceError(onClickTryAgainRegisterDevice, "register.device.error", exception)
        );

        compositeSubscription.add(subscription);
    }

    private void updateProgressDialog(String value) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(value);
        }
    }


    /**
     * The server's device replaces the local one. deleteAll before insert keeps at most one stored
     * device, which is the one that beginRegisterDevice and checkForNewVersion later read through
     * getDevice.
     */
    final void saveMobileDevice(DeviceRegistrationResponse response) {
        device = response.getMobileDevice();

        mobileDeviceService.deleteAll();
        mobileDeviceService.insert(device);
        checkDeviceStatus(response.getStatus());
    }

    /**
     * The text bar and the button bar are always shown or hidden together; they are only revealed
     * when confirmation is required.
     */
    private void showOrHideButtons(boolean visible) {
        if (visible) {
            groupButtonBar.setVisibility(View.VISIBLE);
            groupTextBar.setVisibility(View.VISIBLE);
        } else {
            groupButtonBar.setVisibility(View.GONE);
            groupTextBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        buttonTryAgain.setOnClickListener(onClickButtonTryAgain);
        buttonCancel.setOnClickListener(onClickButtonCancel);
    }


    /**
     * Every exit of this screen passes here, including the ResultCode values set from
     * onActivityResult. Only RESULT_OK starts the XRS login with the credentials of the session's
     * driver.
     */
    private void finishActivityWithResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            Driver driver = Session.getSession().getDriver();
            xrsIntegration
                    .login(driver.getLogin(), driver.getPassword())
                    .subscribe(this::onXRSMessageHandler, this::onXRSError);

        }

        dialogUtil.cancelAll(this);
        setResult(resultCode);
        finish();
    }

    /**
     * Only the two recognised substrings produce a log line and a toast; any other message from
     * the login is ignored.
     */
    final void onXRSMessageHandler(String message) {
        if (message.contains("Login failed")) {
            logger.i("xrs", message);
            toastManager.showLong(i18N.get("xrs.login.error"));
        } else if (message.contains("Nobody's listening")) {
            logger.i("xrs", message);
            toastManager.showLong(i18N.get("xrs.connect.server.error"));
        }
    }

    /**
     * Shows the throwable's message inside the localized text; no retry is offered.
     */
    final void onXRSError(Throwable exception) {
        toastManager.showLong(i18N.get("xrs.unexpected.error", (Object) exception.getMessage()));
    }

    /**
     * UNREGISTERED starts the location and registration process again. BLOCKED shows an error
     * whose button cancels. CONFIRMATION_REQUIRED reveals the bars so the user can ask again with
     * buttonTryAgain. OK continues to bindModule. Any other status leaves the current dialog as it
     * is.
     */
    private void checkDeviceStatus(DeviceStatus deviceStatus) {
        switch (deviceStatus) {
            case UNREGISTERED:
                startRegisterDeviceProcess();
                break;
            case BLOCKED:
                dialogUtil.getErrorDialogBuilder()
                        .show(this, i18N.get("aldaRia.label"),
                                i18N.get("push.deviceBlocked"), null, onClickDeviceBlocked);
                break;
            case CONFIRMATION_REQUIRED:
                showOrHideButtons(true);
                break;
            case OK:
                bindModule();
                break;
        }
    }

    /**
     * Uses the id of the stored device, so a device must have been saved or already present before
     * this runs.
     */
    public void checkForNewVersion() {
        showDialog(i18N.get("general.checkingDriverVersion"));
        Observable<MobileVersionResponse> observable = AndroidObservable
                .bindActivity(RegisterDeviceActivity.this, versionManager.checkAppVersion(mobileDeviceService.getDevice().getId()));

        Subscription subscription = observable.subscribe(
                mobileVersion -> downloadVersion(mobileVersion),
                exception -> onErrorCheckNewVersion(MonetException.wrap(exception))
        );
        compositeSubscription.add(subscription);
    }

    /**
     * A null response means there is no new driver version, and the screen ends with RESULT_OK.
     */
    final void downloadVersion(MobileVersionResponse mobileVersion) {
        if (mobileVersion != null) {
            downloadVersion(mobileVersion.getUrl(), mobileVersion.getChecksum());
        } else {
            finishActivityWithResult(RESULT_OK);
        }
    }

    /**
     * The error message is searched for server exception class names. A missing version or an
     * invalid global configuration counts as nothing to update and ends with RESULT_OK. A missing
     * checksum gets the corrupted-file dialog, which cleans up and cancels. Anything else offers a
     * retry of the version check.
     */
    private void onErrorCheckNewVersion(MonetException exception) {
        String errorCode = exception.getMessage();
        if (errorCode.contains("com.aldaria.web.exception.MobileVersionNotFoundException") ||
                errorCode.contains("com.aldaria.web.exception.InvalidGlobalConfigurationException")) {
            finishActivityWithResult(RESULT_OK);
        } else {
            if (exception.getResourceID() != null && exception.getResourceID().equals("apk.checksum.not.present")) {
                dialogUtil.getErrorDialogBuilder().show(RegisterDeviceActivity.this, i18N.get("aldaRia.label"),
                        i18N.get("apk.checksum.not.present"), null, onClickInvalidChecksum);
            } else {
                dialogUtil.getErrorDialogBuilder().show(RegisterDeviceActivity.this, i18N.get("aldaRia.label"),
                        null, i18N.get("general.buttonTryAgain"), new MonetException(exception), onClickTryAgainCheckVersion, (dialog, which) ->
                                finishActivityWithResult(RESULT_CANCELED));
            }
        }
    }

    /**
     * A null URL ends with RESULT_OK. Otherwise the URL and checksum are stored for the retry
     * listener, progress drives the dialog, and completion validates the saved driver APK.
     */
    public void downloadVersion(String downloadUrl, String checksum) {
        if (downloadUrl == null) {
            finishActivityWithResult(RESULT_OK);
        } else {
            showProgressDialog(i18N.get("general.DownloadingVersion"));
            this.downloadUrl = downloadUrl;
            this.checksum = checksum;

            Observable<Integer> observable = AndroidObservable.
                    bindActivity(RegisterDeviceActivity.this, versionManager.downloadAndSaveApk(this.downloadUrl, Version.ALDARIA_DRIVER));

            Subscription subscription = observable.subscribe(
                    progress -> setDialogProgress(progress),
                    exception -> onDownloadVersionError(MonetException.wrap(exception)),
                    () -> validateChecksum(checksum, Version.ALDARIA_DRIVER)
            );
            compositeSubscription.add(subscription);
        }
    }

    /**
     * The exception is tested directly here, not through its cause. A version missing from FTP
     * counts as no update, an unavailable SD card gets a one-button alert that cancels, and any
     * other error offers a retry of the same download.
     */
    private void onDownloadVersionError(MonetException exception) {
        if (exception instanceof VersionNotFoundInFtpException) {
            finishActivityWithResult(RESULT_OK);
        } else if (exception instanceof SdCardUnavailableException) {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("sdcard.unavailable"), RegisterDeviceActivity.this, onClickSdCardError);
        } else if (exception != null) {
            dialogUtil.getErrorDialogBuilder().show(RegisterDeviceActivity.this, i18N.get("aldaRia.label"),
                    null, i18N.get("general.buttonTryAgain"), exception, onClickTryAgainDownloadVersion, (dialog, which) ->
                            finishActivityWithResult(RESULT_CANCELED));
        }
    }

    /**
     * The updater is downloaded only when shouldDownloadUpdater accepts the current launcher
     * version. On completion it is installed directly, without a checksum check. With no launcher
     * version, or an updater already on target, the flow goes straight to the driver version
     * check.
     */
    public void downloadUpdater() {
        LauncherVersion launcherVersion = launcherVersionService.getCurrentLauncherVersion();
        if (launcherVersion != null && shouldDownloadUpdater(launcherVersion)) {
            setNewVersionResource(launcherVersion);
            Observable<Integer> observable = AndroidObservable
                    .bindActivity(RegisterDeviceActivity.this, versionManager.downloadAndSaveApk(launcherVersion.getUrl(), Version.ALDARIA_UPDATER));

            Subscription subscription = observable.subscribe(
                    progress -> setDialogProgress(progress),
                    exception -> onErrorDownloadNewVersion(MonetException.wrap(exception)),
                    () -> installUpdater()
            );
            compositeSubscription.add(subscription);
        } else {
            checkForNewVersion();
        }
    }

    /**
     * The install result comes back through onActivityResult with REQUEST_CODE_DOWNLOAD_UPDATER.
     */
    final void installUpdater() {
        versionManager.installNewVersion(this, Version.ALDARIA_UPDATER, REQUEST_CODE_DOWNLOAD_UPDATER);
    }

    /**
     * A missing updater gets a determinate download dialog, and an updater already on the target
     * version gets the indeterminate launcher-update message. When neither case holds, the dialog
     * already showing stays.
     */
    private void setNewVersionResource(LauncherVersion launcherVersion) {
        if (!versionManager.isUpdaterInstalled()) {
            showProgressDialog(i18N.get("general.downloadingUpdater"));
        } else if (launcherVersion != null && versionManager.isUpdaterOnTargetVersion(launcherVersion.getVersionName())) {
            showDialog(i18N.get("launcher.update"));
        }
    }

    /**
     * Requires a version name and a URL. For example, with version name 2.1 and a URL, it returns
     * true when no updater is installed or when the installed one is not on 2.1. Any null makes it
     * false.
     */
    private boolean shouldDownloadUpdater(LauncherVersion launcherVersion) {
        return launcherVersion != null && launcherVersion.getVersionName() != null
                && launcherVersion.getUrl() != null && (!versionManager.isUpdaterInstalled() ||
                !versionManager.isUpdaterOnTargetVersion(launcherVersion.getVersionName()));
    }

    /**
     * The SD card case is recognised through the wrapped exception's cause. Other failures offer a
     * retry of downloadUpdater or a cancel.
     */
    private void onErrorDownloadNewVersion(MonetException exception) {
        if (exception.getCause() instanceof SdCardUnavailableException) {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("sdcard.unavailable"), RegisterDeviceActivity.this, onClickSdCardError);
        } else {
            dialogUtil.showTryAgainDialog(RegisterDeviceActivity.this, exception, onClickConfirmDownloadUpdaterTryAgain, onClickCancelTryAgain);
        }
    }

    /**
     * The expected checksum is compared with one generated from the saved APK of the given
     * version. On a match that version is installed. A null or different checksum, or a failure
     * while generating it, shows the corrupted-file dialog, which deletes the downloads and
     * cancels.
     */
    private void validateChecksum(String checksum, Version version) {
        showDialog(i18N.get("updater.checksum.validation"));
        try {
            if (checksum != null && version.equals(Version.ALDARIA_DRIVER) && checksum.equals(versionManager.generateChecksum(version))) {
                versionManager.installNewVersion(this, Version.ALDARIA_DRIVER, REQUEST_CODE_DOWNLOAD_DRIVER);
            } else if (checksum != null && version.equals(Version.ALDARIA_UPDATER) && checksum.equals(versionManager.generateChecksum(version))) {
                installUpdater();
            } else {
                showDialogInvalidChecksum();
            }
        } catch (IOException ioException) {
            logger.i("Fail to generate checksum", ioException);
            showDialogInvalidChecksum();
        } catch (NoSuchAlgorithmException algorithmException) {
            logger.i("Fail to generate checksum", algorithmException);
            showDialogInvalidChecksum();
        }
    }

    /**
     * First network step of the screen. Organizations are only fetched after the configurations
     * succeed.
     */
    private void downloadConfigurations() {
        showDialog(i18N.get("loading.downloading.configurations"));
        Observable<Object> observable = AndroidObservable.
                bindActivity(RegisterDeviceActivity.this, downloadGeneralConfigurations.downloadConfigurations());
        Subscription subscription = observable.subscribe(
                consumer -> downloadOrganizations(),
                exception -> treatErrorDialog(MonetException.wrap(exception))
        );
        compositeSubscription.add(subscription);
    }

    /**
     * Emitted items are ignored and completion alone starts registration. The error handler's
     * retry restarts from downloadConfigurations, so both downloads run again.
     */
    private void downloadOrganizations() {
        Observable<Object> observable =
                AndroidObservable.bindActivity(RegisterDeviceActivity.this, organizationService.downloadAndSaveOrganizations());

        Subscription subscription = observable.subscribe(
                consumer -> {
                },
                exception -> handleException(MonetException.wrap(exception)),
                () -> beginRegisterDevice()

        );
        compositeSubscription.add(subscription);
    }

    /**
     * Used when the APK is corrupted or has no checksum, so that no partial driver or updater
     * download is kept.
     */
    private void cleanDownloadedVersionDataAndFinishActivityWithResult(int resultCode) {
        deleteDownloadVersionsInfo();
        deleteDownloadedArchives();
        finishActivityWithResult(resultCode);
    }

    private void deleteDownloadedArchives() {
        mobileVersionService.deleteDownloadedArchive(Version.ALDARIA_DRIVER);
        mobileVersionService.deleteDownloadedArchive(Version.ALDARIA_UPDATER);
    }

    private void handleException(MonetException exception) {
        dialogUtil.getErrorDialogBuilder().show(RegisterDeviceActivity.this, i18N.get("aldaRia.label"),
                null, i18N.get("general.buttonTryAgain"), exception, (dialog, which) ->
                        downloadConfigurations(),
                onClickCancelTryAgain);
    }

    /**
     * When the message mentions an IOException, a localized network message is shown without the
     * exception details; otherwise the exception itself is shown. Both variants retry from
     * downloadConfigurations.
     */
    private void treatErrorDialog(MonetException exception) {
        if (exception.getMessage().contains("java.io.IOException")) {
            dialogUtil.getErrorDialogBuilder().show(RegisterDeviceActivity.this, i18N.get("aldaRia.label"),
                    i18N.get("loading.error.IOException"), i18N.get("general.buttonTryAgain"),
                    null,
                    (dialog, which) ->
                            downloadConfigurations(),
                    onClickCancelTryAgain);
        } else {
            dialogUtil.getErrorDialogBuilder()
                    .show(RegisterDeviceActivity.this, i18N.get("aldaRia.label"), null, i18N.get("general.buttonTryAgain"), exception,
                            (dialog, which) -> downloadConfigurations(), onClickCancelTryAgain);
        }
    }

    /**
     * For the updater, success is judged by checking the installed updater against the current
     * launcher version rather than by resultCode. A match clears the stored download info and
     * continues to the driver check. For the driver install, only RESULT_CANCELED is handled; any
     * other result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DOWNLOAD_UPDATER) {
            if (versionManager.isUpdaterInstalled() &&
                    versionManager.isUpdaterOnTargetVersion(launcherVersionService.getCurrentLauncherVersion().getVersionName())) {
                deleteDownloadVersionsInfo();
                checkForNewVersion();
            } else {
                finishActivityWithResult(ResultCode.UPDATE_GM_UPDATER_CANCELED);
            }
        }
        if (requestCode == REQUEST_CODE_DOWNLOAD_DRIVER) {
            if (resultCode == RESULT_CANCELED) {
                finishActivityWithResult(ResultCode.UPDATE_DRIVER_CANCELED);
            }
        }
    }
}
