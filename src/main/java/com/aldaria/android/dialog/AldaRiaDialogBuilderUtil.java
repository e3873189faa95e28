/*
 * Builds dialog text from a message and an optional MonetException. With an error, a resource id
 * from ErrorService takes priority: its translated text goes before the message, joined by a
 * newline. Otherwise the exception's own message is appended after the given message.
 */
package com.aldaria.android.dialog;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.ErrorService;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class AldaRiaDialogBuilderUtil {

	@Inject
	ErrorService errorService;

	@Inject
	I18N i18N;
	
	public String extractMessage(String message, MonetException error) {
		if (error != null) {

			String resourceID = errorService.getResource(error);
			if (!StringUtil.isEmpty(resourceID)) {

				if (!StringUtil.isEmpty(message)) {
					message = i18N.get(resourceID) + "\n" + message;
				} else {
					message = i18N.get(resourceID);
				}

			} else {

				String errorMessage = error.getMessage();
				if (!StringUtil.isEmpty(errorMessage)) {

					if (!StringUtil.isEmpty(message)) {
						message += "\n" + errorMessage;
					} else {
						message = errorMessage;
					}

				} else {
					// The error has neither a resource id nor a message, so the result is null
					// even when a message was passed in.
					message = null;
				}
			}
		}
		return message;
	}
}
