package com.aldaria.driver.core.domain;

/**
 * Tells whether a checkpoint records a load or an unload.
 */
public enum CheckpointType {

	/**
	 * Checkpoint added for Load.
	 */
	LOAD,
	
	/**
	 * Checkpoint added for Unload.
	 */
	UNLOAD;
}
