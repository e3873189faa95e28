/*
 * Handles the device lifecycle on the server: registering the device with hardware details,
 * checking whether registration is confirmed, binding the driver module with the app version, and
 * updating the push key. All calls except register read the first locally stored device for its id
 * and put it in place of the {deviceID} placeholder in the service path, so a device must already
 * be saved locally.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.MobileDeviceDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.domain.MobileDeviceUser;
import com.aldaria.driver.core.domain.MobilePlatform;
import com.aldaria.driver.core.domain.ModuleKey;
import com.aldaria.driver.core.domain.response.DeviceRegistrationResponse;
import com.aldaria.driver.core.helper.NetworkHelper;
import com.aldaria.driver.core.service.MobileVersionService;
import com.solberen.webclient.exception.MonetException;

public class MobileDeviceNetwork extends GenericNetwork<MobileDevice> {

    @Inject
    MobileDeviceDao mobileDeviceDao;
    @Inject
    NetworkHelper network;
    @Inject
    MobileVersionService mobileVersionService;
    /**
     * Placeholder text replaced by the stored device id in the check, bind and push-key paths.
     */
    private static final String DEVICE_ID = "{deviceID}";

    @Inject
    public MobileDeviceNetwork() {
        super(MobileDevice.class);
    }

    public DeviceRegistrationResponse register(MobileDevice device) throws MonetException {
        try {
            // The device passed in is filled in place before it is posted.
            setDeviceInfo(device);
            return post(
                AldariaServices.REGISTER_DEVICE.getText(),
                device,
                DeviceRegistrationResponse.class
            );
        } catch (MonetException e) {
            logger.e("Error updating device info", e);
            throw e;
        }
    }

    public DeviceRegistrationResponse isConfirmed() throws MonetException {
        try {
            // The first stored device supplies the id for the path.
            MobileDevice device = mobileDeviceDao.queryForFirst();
            return get(
                AldariaServices.CHECK_DEVICE.getText().replace(DEVICE_ID, device.getId().toString()),
                DeviceRegistrationResponse.class
            );
        } catch (MonetException e) {
            logger.e("Error checking device is confirmed", e);
            throw e;
        }
    }

    public void bindModule() throws MonetException{

        MobileDevice device = mobileDeviceDao.queryForFirst();

        MobileDeviceUser mobileDeviceUser = new MobileDeviceUser();
        com.aldaria.driver.core.domain.Module module = new com.aldaria.driver.core.domain.Module();

        // The body carries the app version and a module keyed by the driver module value.
        mobileDeviceUser.setAppVersion(mobileVersionService.getDriverVersion());
        module.setKey(ModuleKey.GREEN_MILE_DRIVER.getValue());
        mobileDeviceUser.setModule(module);

        String url = AldariaServices.BIND_MODULE.getText().replace(DEVICE_ID, device.getId().toString());

        try {
            // Only the post is inside the try, so only failures of the request itself are logged
            // here.
            post(url, mobileDeviceUser);
        } catch (MonetException e){
            logger.e("Error on trying to update pushkey", e);
            throw e;
        }
    }

    /**
     * Sets IMEI, model, both MAC addresses, platform version and the ANDROID platform on the given
     * object and returns that same object.
     */
    private MobileDevice setDeviceInfo(MobileDevice device) {
        device.setImei(getUniqueIdentifier());
        device.setDeviceModel(getDeviceModel());
        device.setWifiMacAddress(network.getWifiMacAddress());
        device.setBluetoothMacAddress(network.getBluetoothMacAddress());
        device.setPlatformVersion(getDeviceVersion());
        device.setPlatform(MobilePlatform.ANDROID);
        return device;
    }

    private String getUniqueIdentifier() {
        // When no IMEI is available the fixed literal android_id is sent instead.
        return network.getIMEI() == null ? "android_id" : network.getIMEI();
    }

    public void updatePushKey(String pushKey) throws MonetException{
        try{
            // The body is a new device object carrying only the push key.
            MobileDevice device= new MobileDevice();
            device.setPushKey(pushKey);

            String url = AldariaServices.UPDATE_REGISTRATION_ID.getText().replace(
                DEVICE_ID,
                mobileDeviceDao.queryForFirst().getId().toString()
            );
            post(url, device);
        } catch (NullPointerException e) {
            logger.e("Device doesn't exists", e);
        } catch (MonetException e){
            logger.e("Error on trying to update pushkey", e);
            throw e;
        }
    }
}
