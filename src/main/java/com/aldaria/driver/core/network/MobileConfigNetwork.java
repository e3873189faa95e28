/*
 * Downloads the mobile configuration and stores it through the configuration DAO before returning
 * it.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.MobileConfigDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MobileConfig;
import com.solberen.webclient.exception.MonetException;

public class MobileConfigNetwork extends GenericNetwork<MobileConfig> {

    @Inject
    MobileConfigDao mobileConfigDao;

    @Inject
    public MobileConfigNetwork() {
        super(MobileConfig.class);
    }

    public MobileConfig retrieveFromNetworkAndSave() throws MonetException {
        try {
            // The DAO create runs only after the GET succeeds; a request failure is logged and
            // rethrown, so nothing is stored.
            MobileConfig mobileConfig = get(AldariaServices.GET_MOBILE_CONFIG.getText(), MobileConfig.class);
            mobileConfigDao.create(mobileConfig);
            return mobileConfig;
        } catch (MonetException e) {
            logger.e("Error retrieving mobile config from network", e);
            throw e;
        }
    }
}
