package com.aldaria.driver.core.domain;

/**
 * Route, stop and driver-activity events. Activities come in START_/END_ pairs. Reordering
 * constants changes ordinal() and compareTo results.
 */
public enum Action {
	/**
	 * When user wants to create a new route.
	 */
	CREATE_ROUTE, 
	/**
	 * When user selects an existing route to start.
	 */
	START_ROUTE, 
	/**
	 * When user selects to leave the origin.
	 */
	DEPART_ORIGIN, 
	/**
	 * When user wants to arrive at the route's final destination loc.
	 */
	ARRIVE_DESTINATION,
	/**
	 * When user wants to complete a route.
	 */
	COMPLETE_ROUTE,
	/**
	 * When user wants to arrive at a given stop.
	 */
	ARRIVE_STOP, 
	/**
	 * When user wants to depart a given stop.
	 */
	DEPART_STOP,
	/**
	 * When user cancels a given stop.
	 */
	CANCEL_STOP,
	/**
	 * When user declares a given stop as undeliverable.
	 */
	UNDELIVERABLE_STOP,
	/**
	 * When user declares a given stop as redelivery.
	 */
	REDELIVERY_STOP,
	/**
	 * When driver begins service.
	 */
	START_SERVICE,
	/**
	 * When driver records a start duty activity.
	 */
	START_DUTY,
	/**
	 * When driver records an end duty activity.
	 */
	END_DUTY,
	/**
	 * When driver records a start break activity.
	 */
	START_BREAK,
	/**
	 * When driver records an end break activity.
	 */
	END_BREAK,
	/**
	 * When driver records a start lunch activity.
	 */
	START_LUNCH,
	/**
	 * When driver records an end lunch activity.
	 */
	END_LUNCH,
	/**
	 * When driver records a start drive activity.
	 */
	START_DRIVE,
	/**
	 * When driver records an end drive activity.
	 */
	END_DRIVE,
	/**
	 * When driver records a start wait activity.
	 */
	START_WAIT,
	/**
	 * When driver records an end wait activity.
	 */
	END_WAIT ;
}
