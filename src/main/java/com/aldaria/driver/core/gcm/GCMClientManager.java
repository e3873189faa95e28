/*
 * Push registration contract: register reports its outcome to RegistrationCompletedHandler, giving
 * the ID on success or the cause on failure, and throws when Play Services are unavailable.
 */
package com.aldaria.driver.core.gcm;

import com.aldaria.driver.core.exception.GooglePlayServicesUnavailableException;

public interface GCMClientManager {

	void register(RegistrationCompletedHandler handler) throws GooglePlayServicesUnavailableException;
	void cancelRegister();

	String getRegistrationId();
	boolean isRegisteredOnGCM();

	void handleError(String errorId);

	public interface RegistrationCompletedHandler {
		void onSuccess(String registrationId);
		void onFailure(Throwable ex);
	}
}
