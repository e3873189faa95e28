/*
 * Maps each supported module to its external string value and back.
 */
package com.aldaria.driver.core.domain;

/**
 * Supported modules.
 */
public enum ModuleKey {

	GREEN_MILE_DRIVER("AldaRiaDriver");

	private String value;

	private ModuleKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Returns the constant whose value equals the argument exactly, case included. Null, empty or
	 * unmatched input returns null, so callers must check for it.
	 */
	public static ModuleKey fromValue(String value) {
		if (value != null && !value.isEmpty()) {
			for (ModuleKey currentModule : values()) {
				if (value.equals(currentModule.getValue())) {

					return currentModule;
				}
			}
			return null;
		} else {
			return null;
		}
	}
}
