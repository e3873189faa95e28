/*
 * Holds a stop, a placement type and a second, related stop as plain mutable values, with no
 * checks on how they fit together. toString prints the full text of both stops.
 */
package com.aldaria.driver.core.domain;

public class StopPlacement {

	private StopPlacementType placement;
	private Stop relatedStop;
	private Stop stop;

	public StopPlacementType getPlacement() {
		return placement;
	}

	public void setPlacement(StopPlacementType placement) {
		this.placement = placement;
	}

	public Stop getRelatedStop() {
		return relatedStop;
	}

	public void setRelatedStop(Stop relatedStop) {
		this.relatedStop = relatedStop;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	@Override
	public String toString() {
		return "StopPlacement [placement=" + placement + ", relatedStop=" + relatedStop + ", stop=" + stop + "]";
	}

}
