/*
 * Declares getters for the int codes of each stop state, break, overnight and wait kind, plus a
 * none value; implementations supply the numbers.
 */
package com.aldaria.driver.core.drawable;

public interface AldariaStopState {

	public int getDepot();
	public int getPendingStop();
	public int getArrived();
	public int getCompletedStop();
	public int getCheckedStop();
	public int getUndeliverableStop();
	public int getBackLaterStop();
	public int getCancelCodeStop();
	public int getPaidBreak();
	public int getUnpaidBreak();
	public int getPaidOvernight();
	public int getUnpaidOvernight();
	public int getPaidWait();
	public int getUnpaidWait();
	public int getNone();
}
