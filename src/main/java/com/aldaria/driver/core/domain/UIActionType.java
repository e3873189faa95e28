/*
 * Menu-level UI action kinds, where getValue() gives menu or subMenu.
 */
package com.aldaria.driver.core.domain;

public enum UIActionType {

	MENU("menu"), SUB_MENU("subMenu");

	private String value;

	private UIActionType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
