/*
 * Sorts helpers by their hours-of-service records as soon as the object is constructed. Each
 * helper is matched to records whose driver id equals the helper id, and the first event of each
 * matched record decides whether the helper is filed as having a pending break, lunch or wait.
 * Helpers with no matching record are gathered in a separate list. Filing a helper also writes a
 * resource key onto that Helper object, so the caller's helpers are changed in place. Results are
 * computed once; the setters replace fields without recomputing, and the has/get methods read the
 * lists built at construction.
 */
package com.aldaria.android.util;

import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;
import com.aldaria.driver.core.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class HOSFromHelpersExtractor {

	List<HoursOfService> hoursOfServices;
	List<Helper> helpers;

	List<Helper> helpersWithoutHOS;
	List<Helper> helpersWithPendentBreakEvent;
	List<Helper> helpersWithPendentLunchEvent;
	List<Helper> helpersWithPendentWaitEvent;

	public HOSFromHelpersExtractor(List<Helper> helpers,
			List<HoursOfService> hoursOfServices) {

		this.hoursOfServices = new ArrayList<HoursOfService>();
		this.helpers = new ArrayList<Helper>();
		this.helpersWithoutHOS = new ArrayList<Helper>();
		this.helpersWithPendentBreakEvent = new ArrayList<Helper>();
		this.helpersWithPendentLunchEvent = new ArrayList<Helper>();
		this.helpersWithPendentWaitEvent = new ArrayList<Helper>();

		// These replace the empty lists allocated just above, so the extractor keeps the caller's
		// own list objects, not copies. A null argument makes extract throw a NullPointerException
		// in its loops.
		this.hoursOfServices = hoursOfServices;
		this.helpers = helpers;

		// Runs before the constructor returns, so the result lists are complete as soon as the
		// object exists.
		extract();
	}

	/**
	 * Compares every helper with every record, so the cost grows as helpers times records. A
	 * helper matched by several records is checked against each one: it can land in more than one
	 * pending list, and the last matching record with a start event sets its resource key.
	 */
	private void extract() {
		for (Helper helper : helpers) {
			boolean helperHasHOS = false;
			for (HoursOfService hoursOfService : hoursOfServices) {
				if (helper.getId().equals(
						hoursOfService.getDriver().getId())) {
					helperHasHOS = true;
					
					
					// The events must not be empty. The status lists them latest first.
					List<HoursOfServiceEvent> eventsList = new ArrayList<HoursOfServiceEvent>(hoursOfService.getEvents());
					// Copying gives an indexable list in the collection's iteration order, so
					// get(0) reads its first element.
					HoursOfServiceEvent lastEvent = eventsList.get(0);
					
					// Only these three start types file the helper. Any other event type leaves
					// the helper in no pending list and its resource key unchanged, yet it still
					// counts as having a record.
					if (lastEvent.getEventType() == HoursOfServiceEventType.BREAK_START) {
						helper.setHosResourceId("hos.break");
						helpersWithPendentBreakEvent.add(helper);
					} else if (lastEvent.getEventType() == HoursOfServiceEventType.LUNCH_START) {
						helper.setHosResourceId("hos.lunch");
						helpersWithPendentLunchEvent.add(helper);
					} else if (lastEvent.getEventType() == HoursOfServiceEventType.WAIT_START) {
						helper.setHosResourceId("hos.wait");
						helpersWithPendentWaitEvent.add(helper);
					}
				}
			}

			// helperHasHOS is set by any id match, whatever the event type, so a helper whose
			// first event is not a start event ends up in neither this list nor a pending list.
			if (!helperHasHOS)
				helpersWithoutHOS.add(helper);
		}
	}

	public List<Helper> getHelpers() {
		return helpers;
	}

	public void setHelpers(List<Helper> helpers) {
		this.helpers = helpers;
	}

	public List<Helper> getHelpersWithoutHOS() {
		return helpersWithoutHOS;
	}

	public void setHelpersWithoutHOS(List<Helper> helpersWithoutHOS) {
		this.helpersWithoutHOS = helpersWithoutHOS;
	}

	public List<Helper> getHelpersWithPendentBreakEvent() {
		return helpersWithPendentBreakEvent;
	}

	public void setHelpersWithPendentBreakEvent(
			List<Helper> helpersWithPendentBreakEvent) {
		this.helpersWithPendentBreakEvent = helpersWithPendentBreakEvent;
	}

	public List<Helper> getHelpersWithPendentLunchEvent() {
		return helpersWithPendentLunchEvent;
	}

	public void setHelpersWithPendentLunchEvent(
			List<Helper> helpersWithPendentLunchEvent) {
		this.helpersWithPendentLunchEvent = helpersWithPendentLunchEvent;
	}

	public List<Helper> getHelpersWithPendentWaitEvent() {
		return helpersWithPendentWaitEvent;
	}

	public void setHelpersWithPendentWaitEvent(
			List<Helper> helpersWithPendentWaitEvent) {
		this.helpersWithPendentWaitEvent = helpersWithPendentWaitEvent;
	}

	public List<HoursOfService> getHoursOfServices() {
		return hoursOfServices;
	}

	public void setHoursOfServices(List<HoursOfService> hoursOfServices) {
		this.hoursOfServices = hoursOfServices;
	}

	/**
	 * The lists are filled only by extract, so these reflect the constructor's input unless a
	 * setter has replaced a list.
	 */
	public boolean hasHelpersWithoutHOS() {
		return !CollectionUtil.isEmpty(helpersWithoutHOS);
	}

	public boolean hasHelpersWithPendentBreakEvent() {
		return !CollectionUtil.isEmpty(helpersWithPendentBreakEvent);
	}

	public boolean hasHelpersWithPendentLunchEvent() {
		return !CollectionUtil.isEmpty(helpersWithPendentLunchEvent);
	}

	public boolean hasHelpersWithPendentWaitEvent() {
		return !CollectionUtil.isEmpty(helpersWithPendentWaitEvent);
	}
	
	public boolean hasHelpersWithPendentEvent() {
		return hasHelpersWithPendentBreakEvent() || hasHelpersWithPendentLunchEvent() || hasHelpersWithPendentWaitEvent();
	}
	
	/**
	 * Builds a new list each call in break, wait, lunch order, which differs from the field order;
	 * a helper filed in two lists appears twice.
	 */
	public List<Helper> getHelpersWithPendentEvent() {
		List<Helper> helpers = new ArrayList<Helper>();
		if (hasHelpersWithPendentBreakEvent())
			helpers.addAll(getHelpersWithPendentBreakEvent());
		if (hasHelpersWithPendentWaitEvent())
			helpers.addAll(getHelpersWithPendentWaitEvent());
		if (hasHelpersWithPendentLunchEvent())
			helpers.addAll(getHelpersWithPendentLunchEvent());
		
		return helpers;
	}
}
