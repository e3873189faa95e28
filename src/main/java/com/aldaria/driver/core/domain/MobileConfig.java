/*
 * ORMLite-mapped mobile settings row with a generated id, an auth configuration id and a flag for
 * asking for phone registration.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MobileConfig {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private Integer authConfigId;

    /**
     * Primitive boolean, so it reads false when never set.
     */
    @DatabaseField
    private boolean askPhoneRegistration;

    public Integer getAuthConfigId() {
        return authConfigId;
    }

    public void setAuthConfigId(Integer id) {
        this.authConfigId = id;
    }

    public boolean isAskPhoneRegistration() {
        return askPhoneRegistration;
    }

    public void setAskPhoneRegistration(boolean askPhoneRegistration) {
        this.askPhoneRegistration = askPhoneRegistration;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
