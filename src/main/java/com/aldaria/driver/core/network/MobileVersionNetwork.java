/*
 * Asks the server whether the app version is current for a device by appending the device id to
 * the version-check path.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MobileVersion;
import com.aldaria.driver.core.domain.MobileVersionResponse;
import com.solberen.webclient.exception.MonetException;

public class MobileVersionNetwork extends GenericNetwork<MobileVersion> {

    @Inject
    public MobileVersionNetwork() {
        super(MobileVersion.class);
    }

    public MobileVersionResponse checkAppVersion(int mobileDeviceId) throws MonetException {
        // The id is concatenated to the path, so device 7 gives the check path followed by 7.
        return get(AldariaServices.CHECK_VERSION.getText() + mobileDeviceId, MobileVersionResponse.class);
    }

}
