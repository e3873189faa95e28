/*
 * A MonetException that passes a message and resource ID to its parent when a connection is
 * unavailable.
 */
package com.aldaria.driver.core.exception;

import com.solberen.webclient.exception.MonetException;

public class ConnectionNoAvailableException extends MonetException {
	private static final long serialVersionUID = -7729951694329147257L;

	public ConnectionNoAvailableException(String message, String resourceID) {
		super(message, resourceID);
	}
}
