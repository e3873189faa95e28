/*
 * Three delay kinds, each carrying a string value identical to its constant name.
 */
package com.aldaria.driver.core.domain;

public enum DelayTypeEnum {
	
	
	ROUTE_START("ROUTE_START"), ROUTE_END("ROUTE_END"), STOP("STOP");
	
	
	private String	value;
	
	private DelayTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	

}
