/*
 * Maps a named time window type, which can be enabled or disabled, to its eagerly loaded
 * TimeWindowTypeDays rows, and picks the row that covers the current weekday.
 * getTimeWindowTypeDaysOfToday first refreshes seven static day flags from the system calendar and
 * then scans the rows against them. Every instance shares these flags.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

@DatabaseTable
public class TimeWindowType {
	
	/**
	 * Static, so one set of flags serves all instances; setActualDay rewrites all seven before
	 * each lookup, leaving exactly one of them true.
	 */
	private static boolean monday = false;
	private static boolean tuesday = false;
	private static boolean wednesday = false;
	private static boolean thursday = false;
	private static boolean friday = false;
	private static boolean saturday = false;
	private static boolean sunday = false;
	
	@DatabaseField(id=true)
	private Integer id;
	@DatabaseField
	private String description;
	@DatabaseField
	private Boolean enabled;
	/**
	 * Eager, so every day row is loaded with the type, and the lookup below needs no further
	 * query.
	 */
	@ForeignCollectionField(eager=true)
	private Collection<TimeWindowTypeDays> timeWindowTypeDays;	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Collection<TimeWindowTypeDays> getTimeWindowTypeDays() {
		return timeWindowTypeDays;
	}

	public void setTimeWindowTypeDays(Collection<TimeWindowTypeDays> timeWindowTypeDays) {
		this.timeWindowTypeDays = timeWindowTypeDays;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the first row, in collection order, whose flag for today is set, or null when no row
	 * has it. For example, on a Friday only friday is true, so a row with getFriday true matches
	 * even if all its other days are false.
	 */
	public TimeWindowTypeDays getTimeWindowTypeDaysOfToday() {
		this.setActualDay();
		for (Iterator<TimeWindowTypeDays> it = this.getTimeWindowTypeDays().iterator(); it.hasNext(); ){
			TimeWindowTypeDays timeWindowTypeDays = it.next();
			if ((monday && timeWindowTypeDays.getMonday()) || 
				(tuesday && timeWindowTypeDays.getTuesday()) ||
				(wednesday && timeWindowTypeDays.getWednesday()) ||
				(thursday && timeWindowTypeDays.getThursday()) ||
				(friday && timeWindowTypeDays.getFriday()) ||
				(saturday && timeWindowTypeDays.getSaturday()) ||
				(sunday && timeWindowTypeDays.getSunday())) {
				return timeWindowTypeDays;
			}
		}
		return null;
	}
	
	/**
	 * Reads DAY_OF_WEEK from a Calendar in the default time zone and locale and compares it with
	 * each Calendar weekday constant, so exactly one flag becomes true.
	 */
	private void setActualDay() {
		Calendar calendar = Calendar.getInstance();
		Integer actualDay = calendar.get(Calendar.DAY_OF_WEEK);
		monday = (Calendar.MONDAY == actualDay);
		tuesday = (Calendar.TUESDAY == actualDay);
		wednesday = (Calendar.WEDNESDAY == actualDay);
		thursday = (Calendar.THURSDAY == actualDay);
		friday = (Calendar.FRIDAY == actualDay);
		saturday = (Calendar.SATURDAY == actualDay);
		sunday = (Calendar.SUNDAY == actualDay);
	}

}
