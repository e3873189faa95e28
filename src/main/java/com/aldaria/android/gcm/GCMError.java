/*
 * Defines six error constants, each storing a string spelled exactly like its own name, which
 * getValue() returns unchanged.
 */
package com.aldaria.android.gcm;

public enum  GCMError {

    ACCOUNT_MISSING("ACCOUNT_MISSING"),
    AUTHENTICATION_FAILED("AUTHENTICATION_FAILED"),
    INVALID_PARAMETERS("INVALID_PARAMETERS"),
    INVALID_SENDER("INVALID_SENDER"),
    PHONE_REGISTRATION_ERROR("PHONE_REGISTRATION_ERROR"),
    SERVICE_NOT_AVAILABLE("SERVICE_NOT_AVAILABLE");

    private String error;

    private GCMError(String error){
        this.error = error;
    }

    public String getValue(){
        return this.error;
    }
}
