/*
 * Groups a start time, an end time and a collection of stops for one bulk arrival, with no logic
 * of its own. The getter hands back the stored collection reference and the setter keeps the one
 * it is given.
 */
package com.aldaria.driver.core.domain;

import java.util.Collection;
import java.util.Date;

public class BulkArrive {

  private Date startBulkArrive;
  private Date endBulkArrive;
  private Collection<Stop> stopBulkArriveList;


public Date getStartBulkArrive() {
	return startBulkArrive;
}

public void setStartBulkArrive(Date startBulkArrive) {
	this.startBulkArrive = startBulkArrive;
}

public Date getEndBulkArrive() {
	return endBulkArrive;
}

public void setEndBulkArrive(Date endBulkArrive) {
	this.endBulkArrive = endBulkArrive;
}

public Collection<Stop> getStopBulkArriveList() {
	return stopBulkArriveList;
}

public void setStopBulkArriveList(Collection<Stop> stopBulkArriveList) {
	this.stopBulkArriveList = stopBulkArriveList;
}

 
  

}
