/*
 * Reports the driver app version as a fixed string compiled into the code.
 */
package com.aldaria.android.provider;

import com.aldaria.driver.core.provider.VersionProvider;

public class AndroidVersionProvider implements VersionProvider {
    @Override
    public String getDriverVersion() {
        return "6.1.2";
    }
}
