/*
 * Runs a driver login as a chain of asynchronous steps. It fetches the driver, registers this
 * device or checks its confirmation, binds a module, downloads configurations, checks for an app
 * update and finally stores the driver locally. Each success callback starts the next step, and
 * each failure goes to the IntegrationResultListener tagged with the action given to login. The
 * fields driver, hoursOfService, device, login, password and action carry state between callbacks.
 * setResultListener must be called before login, because even the empty-login branch reports
 * through resultListener.
 */
package com.aldaria.android.util;

import android.content.Context;
import android.location.Location;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.gcm.GCMRegistrationService;
import com.aldaria.android.task.DownloadGeneralConfigurations;
import com.aldaria.android.task.RetrieveDriverTask;
import com.aldaria.android.task.listener.IntegrationResultListener;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.android.task.result.RetrieveDriverResult;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.DeviceStatus;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.IntegrationResponse;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.domain.MobileVersionResponse;
import com.aldaria.driver.core.domain.Version;
import com.aldaria.driver.core.domain.response.DeviceRegistrationResponse;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.exception.SdCardUnavailableException;
import com.aldaria.driver.core.exception.VersionNotFoundInFtpException;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.listener.SingleLocationTimeoutListener;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.MobileDeviceService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * This class is responsible to register the device and the driver
 */
@Singleton
public class LoginAndRegisterDeviceUtil {

    @Inject
    Logger logger;
    @Inject
    LoginService loginService;
    @Inject
    RetrieveDriverTask retrieveDriverTask;
    @Inject
    DownloadGeneralConfigurations downloadGeneralConfigurations;
    @Inject
    MobileDeviceService mobileDeviceService;
    @Inject
    MobileVersionService mobileVersionService;
    @Inject
    DriverService driverService;
    @Inject
    HoursOfServiceService hoursOfServiceService;
    @Inject
    ConfigurationService configurationService;
    @Inject
    I18N i18N;
    @Inject
    NativeLocationHelper locationHelper;
    @Inject
    Context context;

    /**
     * Set from the retrieve-driver result; written to local storage only by persistDriver at the
     * very end of a successful flow.
     */
    private Driver driver;
    private HoursOfService hoursOfService;
    /**
     * Null until beginRegisterDevice runs; then either the stored device or a blank one, later
     * replaced by the server's copy in saveMobileDevice.
     */
    private MobileDevice device;
    /**
     * Kept from login() so that isSameDriver and every later error report can use them inside
     * asynchronous callbacks.
     */
    private String login, password , action;
    private SingleLocationTimeoutListener locationListener;
    private IntegrationResultListener resultListener;


    private final TaskResultListener<RetrieveDriverResult> retrieveDriverResult = new TaskResultListener<RetrieveDriverResult>() {
        @Override
        public void onSuccess(RetrieveDriverResult retrieveDriverResult) {
            // Both values are needed later by persistDriver, so they are stored before device
            // registration begins.
            driver = retrieveDriverResult.getDriver();
            hoursOfService = retrieveDriverResult.getHoursOfService();

            beginRegisterDevice();
        }

        @Override
        public void onError(MonetException exception) {
            // Offline fallback: if the lookup failed for lack of a connection and the locally
            // stored driver matches the typed credentials, login completes with that stored driver
            // and skips device registration, configuration download and the update check.
            if (exception.getCause() instanceof ConnectionNoAvailableException && isSameDriver(driverService.getCurrentDriver())) {
                driver = driverService.getCurrentDriver();
                saveDriverAndFinish();
            } else {
                resultListener.onError(new IntegrationResponse(action , i18N.get("driver.integration.error.get.driver")));
            }
        }

        // An interrupted retrieval notifies nobody, so resultListener gets neither success nor
        // error.
        @Override
        public void onInterrupt() {
        }
    };

    /**
     * Login the driver with the specified parameters
     *
     * @param login
     * @param password
     */
    public void login(String login , String password , String action) {
        // When StringUtil.isEmpty rejects the login, only an error is reported; the stored fields
        // keep their old values and no task starts.
        if (!StringUtil.isEmpty(login)) {
            this.login = login;
            this.password = password;
            this.action = action;

            retrieveDriverTask.setShowDialog(false);
            retrieveDriverTask.setLogin(login);
            retrieveDriverTask.setPassword(password);
            retrieveDriverTask.setResultListener(retrieveDriverResult);

            // The location listener must exist before the task runs, because the retrieval's
            // success path can hand it to locationHelper through startRegisterDeviceProcess.
            createLocationListener();
            retrieveDriverTask.execute();

        } else {
            resultListener.onError(new IntegrationResponse(action, i18N.get("driver.integration.error.login.empty")));
        }
    }

    private void createLocationListener(){
        // Both callbacks read the device field when they fire, not when the listener is built, so
        // they see the device chosen by beginRegisterDevice; onTimeout registers with no location.
        locationListener = new SingleLocationTimeoutListener(locationHelper, 10000) {
            @Override
            public void onLocation(Location location) {
                setLocationToDeviceAndStartProcessRegisterGCM(device, location);
            }

            @Override
            public void onTimeout() {
                setLocationToDeviceAndStartProcessRegisterGCM(device, null);
            }
        };
    }

    private void beginRegisterDevice() {
        // With no stored device, a blank MobileDevice is registered after a location attempt; with
        // one, the server is asked for its confirmation status instead.
        device = mobileDeviceService.getDevice();
        if (device == null) {
            device = new MobileDevice();
            startRegisterDeviceProcess();
        } else {
            checkRegistrationStatus();
        }
    }

    private void checkRegistrationStatus() {
        mobileDeviceService.isConfirmed().subscribe(
                response -> checkDeviceStatus(response.getStatus()),
                error -> resultListener.onError(new IntegrationResponse(action , i18N.get("driver.integration.error.confirmation.device"))));
    }

    private void startRegisterDeviceProcess() {
        LocationParameters.Builder builder = new LocationParameters.Builder();
        builder.setLocationProviders(LocationProviders.BOTH);
        // The flow continues in locationListener, either with a fix or after the timeout, and then
        // goes on to registerDevice.
        locationHelper.requestTimeoutLocationUpdates(builder.build(), locationListener);
    }

    private boolean isSameDriver(Driver driver) {
        // The login is compared case-insensitively against the trimmed input, but the password
        // must match exactly; for example, a stored "Driver1" matches a typed " driver1 ".
        return ((driver != null) &&
                (driver.getLogin().equalsIgnoreCase(login.trim()) &&
                        (driver.getPassword().equals(password))));
    }

    public void setResultListener(IntegrationResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Set location on mobile device and register the device.
     *
     * @param device   with registration data
     * @param location last fix of location services (may be null)
     */
    private void setLocationToDeviceAndStartProcessRegisterGCM(MobileDevice device, Location location) {
        // A null location clears all four registration fields, so a device object that is
        // registered again carries no earlier fix.
        if (location == null) {
            device.setRegistrationLatitude(null);
            device.setRegistrationLongitude(null);
            device.setRegistrationAccuracy(null);
            device.setRegistrationGPSProvider(null);
        } else {
            // Coordinates are narrowed from double to float, and the accuracy is truncated, e.g.
            // 12.7 becomes 12.
            device.setRegistrationLatitude((float) location.getLatitude());
            device.setRegistrationLongitude((float) location.getLongitude());
            device.setRegistrationAccuracy((int) location.getAccuracy());
            device.setRegistrationGPSProvider(location.getProvider());
        }
        registerDevice();
    }

    /**
     * Register a device in the Application Server
     */
    private void registerDevice() {
        // The response carries both the server's device and its status; saveMobileDevice handles
        // both.
        mobileDeviceService.register(device).subscribe(response -> saveMobileDevice(response) , error ->resultListener.onError(new IntegrationResponse(action , i18N.get("driver.integration.error.register.device"))));
    }

    private void saveMobileDevice(DeviceRegistrationResponse result) {
        device = result.getMobileDevice();

        // Any stored device is deleted before the server copy is inserted, so later steps and
        // checkForNewVersion use the id the server returned.
        mobileDeviceService.deleteAll();
        mobileDeviceService.insert(device);

        checkDeviceStatus(result.getStatus());
    }

    private void checkDeviceStatus(DeviceStatus status) {
        // Only OK moves the login forward. UNREGISTERED restarts the location lookup and
        // registration with the current device object, and BLOCKED and CONFIRMATION_REQUIRED end
        // the flow with an error.
        switch (status) {
            case BLOCKED:
                resultListener.onError(new IntegrationResponse(action, i18N.get("driver.integration.error.device.blocked.by.admin")));
                break;
            case CONFIRMATION_REQUIRED:
                resultListener.onError(new IntegrationResponse(action , i18N.get("driver.integration.error.device.waiting.admin.confirmation")));
                break;
            case OK:
                bindModule();
                break;
            case UNREGISTERED:
                startRegisterDeviceProcess();
                break;
        }
    }

    /**
     * Bind module to current mobile device
     */
    private void bindModule() {
        mobileDeviceService.bindModule().subscribe(a -> downloadConfigurations() , error ->resultListener.onError(new IntegrationResponse(action , i18N.get("driver.integration.error.bind.module"))));
    }

    private void downloadConfigurations() {
        // Push registration starts when it is enabled, before and independently of the
        // configuration download's outcome.
        if (configurationService.getPushNotificationEnabled()) {
            GCMRegistrationService.start(context);
        }
        downloadGeneralConfigurations.downloadConfigurations().subscribe(a-> checkForNewVersion() , error ->resultListener.onError(new IntegrationResponse(action , i18N.get("driver.integration.error.download.configuration"))));
    }

    /**
     * Search for a new version and download the APK if necessary
     */
    private void checkForNewVersion() {
        // The version check uses the id of the device saved or loaded earlier in this flow.
        mobileVersionService.checkAppVersion(device.getId()).subscribe(
                version -> downloadVersion(version),
                error -> onErrorCheckNewVersion(MonetException.wrap(error))
        );
    }

    private void saveDriverAndFinish() {
        persistDriver();
        resultListener.onSuccess(new IntegrationResponse(action));
    }

    private void onErrorCheckNewVersion(MonetException exception) {
        String errorMessage = exception.getMessage();
        // The server's error type is recognised by searching the message text. A message that
        // names either of these two exceptions is treated as "no update" and login completes
        // normally; any other message is reported as a failed version check.
        if (errorMessage.contains("com.aldaria.web.exception.MobileVersionNotFoundException")
                || errorMessage.contains("com.aldaria.web.exception.InvalidGlobalConfigurationException")){
            saveDriverAndFinish();
        } else {
            resultListener.onError(new IntegrationResponse(action, i18N.get("driver.integration.error.check.new.version")));
        }
    }

    /**
     * Downloads the version returned by the server and validates its checksum.
     * Without a version to download, finishes the login.
     *
     * @param version version data
     */
    final void downloadVersion(MobileVersionResponse version) {
        // No version or no download URL means no update is pending, so login finishes right away.
        if (version == null || version.getUrl() == null) {
            saveDriverAndFinish();
        } else {
            // Progress values are ignored. Only normal completion of the download leads to
            // checksum validation, using the checksum from the same response.
            mobileVersionService.downloadAndSaveApk(version.getUrl(), Version.ALDARIA_DRIVER).subscribe(
                a -> setProgress(a),
                error -> onErrorDownloadVersion(MonetException.wrap(error)),
                () -> validateChecksum(version.getChecksum(), Version.ALDARIA_DRIVER)
            );
        }
    }

    /**
     * Receives the download progress; ignored here.
     *
     * @param value download progress
     */
    public void setProgress(Integer value) {
    }

    private void onErrorDownloadVersion(MonetException exception) {
        // A version missing on the file server does not block login; the driver is saved and
        // success is reported.
        if (exception instanceof VersionNotFoundInFtpException) {
            saveDriverAndFinish();
        } else if (exception instanceof SdCardUnavailableException) {
            resultListener.onError(new IntegrationResponse(action, i18N.get("driver.integration.error.sd.card.not.avaliable")));
        } else if (exception != null) {
            resultListener.onError(new IntegrationResponse(action, i18N.get("driver.integration.error.download.version")));
        }
    }

    private void persistDriver() {
        // Local data is cleared before the driver is stored with its logged flag set. The old
        // hours-of-service record is deleted before the new one is inserted.
        loginService.cleanData();

        driver.setLogged(true);
        driverService.createUniqueDriver(driver);

        hoursOfServiceService.deleteHos();
        hoursOfServiceService.insertHOS(hoursOfService);
    }

    /**
     * Compare new version checksum
     *
     * @param checksum checksum sent from server
     */
    private void validateChecksum(String checksum, Version version) {
        try {
            // Even when the checksums match, the flow ends with onError carrying the update
            // message before installNewVersion is called, so persistDriver does not run on this
            // path. A null or different checksum reports a corrupted file.
            if (checksum != null && checksum.equals(mobileVersionService.generateChecksum(version))) {
                resultListener.onError(new IntegrationResponse(action, i18N.get("driver.integration.update.version.error")));
                mobileVersionService.installNewVersion(null,Version.ALDARIA_DRIVER,RequestCode.UPDATE_DRIVER);
            } else {
                resultListener.onError(new IntegrationResponse(action, i18N.get("updater.download.file.corrupted")));
            }
        } catch (IOException e) {
            // Both checksum exceptions are logged and reported the same way as a checksum
            // mismatch.
            logger.i("Failed to generate checksum", e);
            resultListener.onError(new IntegrationResponse(action, i18N.get("updater.download.file.corrupted")));
        } catch (NoSuchAlgorithmException e) {
            logger.i("Failed to generate checksum", e);
            resultListener.onError(new IntegrationResponse(action, i18N.get("updater.download.file.corrupted")));
        }
    }
}
