/*
 * Manages the locally stored mobile device record and its server-side lifecycle. Registration,
 * confirmation check and module binding wrap blocking network calls in observables that run on the
 * io scheduler and deliver on the Android main thread. logDevice starts a location request whose
 * listener, on a fix or on timeout, builds a device log from battery, phone, SIM, IP and current
 * driver data plus any coordinates. It then queues that log as an asynchronous LOG request
 * addressed by the stored device's id, so logging needs a device already saved through insert.
 */
package com.aldaria.driver.core.service;

import android.location.Location;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.MobileDeviceDao;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.LocationParameters;
import com.aldaria.driver.core.domain.LocationProviders;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.domain.MobileDeviceLog;
import com.aldaria.driver.core.domain.MobileGPSProvider;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.response.DeviceRegistrationResponse;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.helper.NetworkHelper;
import com.aldaria.driver.core.listener.SingleLocationTimeoutListener;
import com.aldaria.driver.core.network.MobileDeviceNetwork;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.util.DeviceUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Singleton
public class MobileDeviceService extends GenericService<MobileDevice> {

    /**
     * Milliseconds passed to each location listener along with the helper; 60000 is one minute.
     */
    private static final int DEVICE_LOG_TIMEOUT_MILLIS = 60000;
    /**
     * Placeholder in the LOG service path that saveDeviceLogInQueue replaces with the stored
     * device id.
     */
    private static final String DEVICE_ID = "{deviceID}";

    @Inject
    MobileDeviceDao mobileDeviceDao;
    @Inject
    MobileDeviceNetwork mobileDeviceNetwork;
    @Inject
    RequestNetwork requestNetwork;
    @Inject
    DeviceUtil deviceUtil;
    @Inject
    NativeLocationHelper locationHelper;
    @Inject
    NetworkHelper networkHelper;
    @Inject
    DriverService driverService;
    /**
     * Recreated on every logDevice call, so only the latest request's listener is held here.
     */
    private SingleLocationTimeoutListener locationListener;

    @Inject
    public MobileDeviceService() {
    }

    /**
     * Persists the device through the DAO and returns false instead of throwing when the DAO
     * reports an error, after logging it.
     */
    public boolean insert(MobileDevice mobileDevice) {
        try {
            mobileDeviceDao.create(mobileDevice);
            return true;
        } catch (MonetException e) {
            Ln.e(e, "Error on creating new mobile device");
            return false;
        }
    }

    /**
     * Returns the first stored device row, which the rest of this class treats as the device; null
     * when the table is empty or the query fails.
     */
    public MobileDevice getDevice() {
        MobileDevice mobileDevice = null;
        try {
            mobileDevice = mobileDeviceDao.queryForFirst();
        } catch (MonetException e) {
            Ln.e(e, "Error on trying to get mobile device");
        }
        return mobileDevice;
    }

    /**
     * Defers the blocking registration call until subscription, runs it on the io scheduler and
     * emits its response on the main thread; nothing is written to the DAO here.
     */
    public Observable<DeviceRegistrationResponse> register(final MobileDevice mobileDevice) {
        return Observable.create(new Observable.OnSubscribe<DeviceRegistrationResponse>() {
            @Override
            public void call(Subscriber<? super DeviceRegistrationResponse> subscriber) {
                try {
                    subscriber.onNext(mobileDeviceNetwork.register(mobileDevice));
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same threading as register; emits the response of the confirmation call.
     */
    public Observable<DeviceRegistrationResponse> isConfirmed() {
        return Observable.create(new Observable.OnSubscribe<DeviceRegistrationResponse>() {
            @Override
            public void call(Subscriber<? super DeviceRegistrationResponse> subscriber) {
                try {
                    subscriber.onNext(mobileDeviceNetwork.isConfirmed());
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits a single null item once the bind call returns, since the call gives back nothing to
     * pass on.
     */
    public Observable<Object> bindModule() {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    mobileDeviceNetwork.bindModule();
                    subscriber.onNext(null);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks for location from both providers; the listener built first queues one log from its fix
     * callback and one from its timeout callback.
     */
    public void logDevice() {
        createLocationListener();
        LocationParameters.Builder parameters = new LocationParameters.Builder();
        parameters.setLocationProviders(LocationProviders.BOTH);
        locationHelper.requestTimeoutLocationUpdates(parameters.build(), locationListener);
    }

    private void createLocationListener() {
        locationListener = new SingleLocationTimeoutListener(locationHelper,
                DEVICE_LOG_TIMEOUT_MILLIS) {
            @Override
            public void onLocation(Location location) {
                MobileDeviceLog deviceLog = new MobileDeviceLog();
                fillDeviceLog(deviceLog);
                deviceLog.setLatitude((float) location.getLatitude());
                deviceLog.setLongitude((float) location.getLongitude());
                deviceLog.setAccuracy((int) location.getAccuracy());
                // Only a provider named exactly gps is tagged GPS; any other provider, such as
                // network or passive, is recorded as NETWORK.
                deviceLog.setGpsProvider("gps".equals(location.getProvider()) ? MobileGPSProvider
                        .GPS : MobileGPSProvider.NETWORK);
                saveDeviceLogInQueue(deviceLog);
            }

            @Override
            public void onTimeout() {
                MobileDeviceLog deviceLog = new MobileDeviceLog();
                fillDeviceLog(deviceLog);
                // Coordinates and accuracy are set to null explicitly, marking this log as one
                // sent without a location fix.
                deviceLog.setLatitude(null);
                deviceLog.setLongitude(null);
                deviceLog.setAccuracy(null);
                saveDeviceLogInQueue(deviceLog);
            }
        };
    }

    /**
     * Network errors propagate to the caller, unlike the DAO wrappers in this class that log and
     * swallow them.
     */
    public void updatePushKey(String token) throws MonetException {
        mobileDeviceNetwork.updatePushKey(token);
    }

    /**
     * Only the id is copied into a fresh MobileDevice, so the log body refers to the device
     * without its other fields; a stored device is required because localDevice is dereferenced.
     */
    private MobileDeviceLog fillDeviceLog(MobileDeviceLog deviceLog) {
        MobileDevice mobDeviceToRequest = new MobileDevice();
        MobileDevice localDevice = getDevice();
        mobDeviceToRequest.setId(localDevice.getId());
        deviceLog.setDevice(mobDeviceToRequest);
        deviceLog.setBatteryLevel(deviceUtil.getBatteryLevel());
        deviceLog.setPhoneNumber(checkPhoneNumber());
        deviceLog.setSimSerialNumber(networkHelper.getSimSerialNumber());
        deviceLog.setUser(getUserID());
        deviceLog.setFromIP(networkHelper.getDeviceIP());
        return deviceLog;
    }

    /**
     * Builds a User carrying only the current driver's id, or returns null when no driver is set,
     * which leaves the log's user empty.
     */
    public User getUserID() {
        User user = new User();
        Driver currentDriver = driverService.getCurrentDriver();
        if (currentDriver != null) {
            user.setId(currentDriver.getId());
        } else {
            user = null;
        }
        return user;
    }

    /**
     * Prefers the number saved in shared preferences and falls back to the one reported by the
     * network helper when the saved value is empty.
     */
    private String checkPhoneNumber() {
        String phoneNumber = SharedPreferenceHelper.getString(SharedPreferenceKey.PHONE_NUMBER
                .getValue());
        if (StringUtil.isEmpty(phoneNumber)) {
            phoneNumber = networkHelper.getPhoneNumber();
        }
        return phoneNumber;
    }

    /**
     * Reads the stored device again to fill the placeholder; with a device id of 42, every
     * occurrence of the placeholder in the LOG path becomes 42. The log is serialized as the
     * request body and handed to makeAsyncRequest instead of being sent on this thread.
     */
    private void saveDeviceLogInQueue(MobileDeviceLog deviceLog) {
        MobileDevice device = getDevice();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActionType(AldariaServices.LOG);
        requestBuilder.setService(AldariaServices.LOG.getText().replace(DEVICE_ID, device.getId()
                .toString()));
        requestBuilder.setRequestBodySerialized(deviceLog);
        requestNetwork.makeAsyncRequest(requestBuilder.build());
    }

    @Override
    protected GenericDao<MobileDevice> getDao() {
        return mobileDeviceDao;
    }

    /**
     * Logs and swallows DAO errors, so callers clearing data are not interrupted.
     */
    @Override
    public void deleteAll() {
        try {
            mobileDeviceDao.deleteAll();
        } catch (MonetException e) {
            Ln.e(e, "Error when deleting all resources.");
        }
    }
}
