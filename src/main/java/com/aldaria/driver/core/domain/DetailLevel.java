package com.aldaria.driver.core.domain;

/**
 * Detail levels; Configuration stores the name and defaults to STOP.
 */
public enum DetailLevel {
	STOP,
	ORDER,
	LINEITEM
}
