/*
 * Schedules, fires and cancels countdown warnings for lunch and break periods with AlarmManager on
 * the elapsed-realtime clock. schedule sets warnings before and after a threshold reduced by time
 * already used, and scheduleLimit sets warnings from the end of a lunch or break duration onward;
 * both first clear the matching static message list, and setAlarm appends each message in the
 * order its alarm is set. Every alarm is a broadcast to HoursRemainingReceiver, and alarms are
 * told apart by request code, built from LUNCH_EXTRA or BREAK_EXTRA plus an offset, which the
 * cancel methods rebuild to remove them. generateWarning reads the first stored message, posts a
 * notification when the screen is locked or another package's task is in front, and then
 * broadcasts the key. All state is static and shared by every caller in the process.
 */
package com.aldaria.android.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.aldaria.android.activity.HoursOfServiceActivity;
import com.aldaria.android.receiver.HoursRemainingReceiver;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.i18n.I18N;

import java.util.ArrayList;
import java.util.List;

public class HoursRemainingUtil {

	/**
	 * Refreshed by checkLockedOrMinimized at the start of each generateWarning; minimized keeps
	 * its previous value when no running task is returned.
	 */
	private static boolean locked;
	private static boolean minimized;

	/**
	 * Offsets in milliseconds added to elapsed-realtime times, and also reused as parts of request
	 * codes, for example _60_MINUTES + LUNCH_EXTRA = 3604889.
	 */
	public static final int _60_MINUTES = 60 * 60 * 1000;
	public static final int _30_MINUTES = 30 * 60 * 1000;
	public static final int _15_MINUTES = 15 * 60 * 1000;
	public static final int _10_MINUTES = 10 * 60 * 1000;
	public static final int _5_MINUTES = 5 * 60 * 1000;
	public static final int _0_MINUTES = 0;

	/**
	 * Base request codes that keep lunch alarms apart from break alarms; adding the offsets gives
	 * lunch pre-alarm codes 3604889, 1804889, 904889 and 304889, and 4889 for the alarm at the
	 * end.
	 */
	public static final int LUNCH_EXTRA = 4889;
	public static final int BREAK_EXTRA = 10035;
	
	/**
	 * Messages of the alarms set in the last scheduling run of each kind, appended by setAlarm in
	 * time order and read at index 0 by generateWarning.
	 */
	public static ArrayList<String> hRLunch = new ArrayList<String>();
	public static ArrayList<String> hRBreak = new ArrayList<String>();
	
	/**
	 * Set only by schedule, to one hour before the computed end, on the
	 * SystemClock.elapsedRealtime base.
	 */
	public static long startWarningTimeLunch = 0;
	public static long startWarningTimeBreak = 0;
	
	/**
	 * Set only by schedule, to the computed end time on the same base; scheduleLimit leaves both
	 * pairs unchanged.
	 */
	public static long officialStopTimeLunch = 0;
	public static long officialStopTimeBreak = 0;
	
	/**
	 * Holds the elapsedRealtime of the latest schedule or scheduleLimit call that had a threshold
	 * above zero; -1 before any such call.
	 */
	public static long initialTime = -1;
	
	/**
	 * The message is the first entry of hRBreak when the key is exactly "hoursRemainingBreak" and
	 * of hRLunch for any other key. Any exception, including get(0) on an empty list, is logged
	 * and also skips the broadcast.
	 */
	public static void generateWarning(I18N i18n, Context context, String hoursRemainingKey) {
		checkLockedOrMinimized(context);
		try {
			String message = "";
			
			if (hoursRemainingKey.equals("hoursRemainingBreak")) {
				message = hRBreak.get(0);
			}
			else {
				message = hRLunch.get(0);
			}
			
			// A notification is posted only when the keyguard is up or another package's task is
			// in front; otherwise only the broadcast below runs.
			if (locked || minimized) {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
	
				Intent notificationIntent = new Intent(context
						.getApplicationContext(), HoursOfServiceActivity.class);
				notificationIntent.putExtra(hoursRemainingKey, message);
	
				// Adding HoursOfServiceActivity's declared parent activities lets back navigation
				// from the opened screen follow that hierarchy.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addParentStack(HoursOfServiceActivity.class);
				stackBuilder.addNextIntent(notificationIntent);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so a tap opens the activity with the latest warning's message.
				PendingIntent pIntent = stackBuilder.getPendingIntent(0,
						PendingIntent.FLAG_UPDATE_CURRENT);
	
				Notification notification = new NotificationCompat.Builder(
						context).setContentTitle(i18n.get("aldaRia.label"))
						.setContentText(message).setContentIntent(pIntent)
						.setTicker(message).setDefaults(21)
						.setContentIntent(pIntent).setAutoCancel(true)
						.setSmallIcon(2130837734).build();
	
				// The fixed id 2 makes each new warning replace the one before it instead of
				// stacking; setAutoCancel removes it when tapped.
				notificationManager.notify(2, notification);
			}
	
			// Sent whether or not a notification was posted.
			sendHoursRemainingBroadcast(context, hoursRemainingKey);
		} catch (Exception e) {
			Log.e("GM_DRIVER", "Error trying generate warning", e);
		}
	}

	/**
	 * Sends an implicit broadcast with no extras whose action is the key itself, so receivers must
	 * register for that exact string.
	 */
	public static void sendHoursRemainingBroadcast(Context context, String hoursRemainingKey) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(hoursRemainingKey);

		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * getRunningTasks(1) returns at most the front task; minimized becomes true when that task's
	 * top activity belongs to another package.
	 */
	private static void checkLockedOrMinimized(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		KeyguardManager myKM = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		locked = myKM.inKeyguardRestrictedInputMode();

		if (!taskInfo.isEmpty()) {
			ComponentName topActivity = taskInfo.get(0).topActivity;
			minimized = !topActivity.getPackageName().equals(
					context.getPackageName());
		}
	}

	/**
	 * Computes endAlarm as now plus the threshold minus the minutes already used, then sets
	 * warnings at 60, 30, 15 and 5 minutes before it, at it, and 10 to 50 minutes after it,
	 * skipping times already past. Example: threshold 240, utilizedTimeMillis 5,400,000 (90 min)
	 * gives endAlarm = now + 150 min, so alarms at now + 90, 120, 135, 145 and 150, then 160
	 * through 200 minutes.
	 */
	public static void schedule(HoursOfServiceType hoursOfServiceType,
			I18N i18n, Context context, String flag,
			long utilizedTimeMillis) {

		Intent intent = new Intent(context,
				HoursRemainingReceiver.class);

		// A threshold of zero or less disables that kind; with both disabled nothing is scheduled
		// and the message lists are left as they were.
		boolean isSetTimeLunchAlarm = hoursOfServiceType.getLunchTimeThresholdMinutes() > 0;
		boolean isSetTimeBreakAlarm = hoursOfServiceType.getBreakTimeThresholdMinutes() > 0;

		long initialTimeRequest = SystemClock.elapsedRealtime();

		// Extras take no part in PendingIntent matching, so this tags the broadcast for the
		// receiver, while request codes keep the alarms separate.
		intent.putExtra(flag, flag);

		if (isSetTimeLunchAlarm || isSetTimeBreakAlarm) {

			String resNoBreak;

			if (flag.equals("hoursRemainingLunchFlag")) {
				resNoBreak = i18n.get("hours.remaining.lunch.time", "Lunch Time") + " ";
			} else {
				resNoBreak = i18n.get("hours.remaining.break.time", "Break Time") + " ";
			}

			long frstTimePunchMade = 0;
			long endAlarm = 0;
			int extra = 0;
			
			initialTime = initialTimeRequest;

			// If the flag matches neither branch, endAlarm stays 0 and every candidate time is
			// counted from 0 rather than from now.
			if (isSetTimeLunchAlarm && flag.equals("hoursRemainingLunchFlag")) {
				frstTimePunchMade = initialTime;
				// Used time is cut to whole minutes, so 5,459,999 ms counts as 90. Using more than
				// the threshold puts endAlarm in the past: 255 used of 240 sets it 15 minutes
				// back, so only the alarms 20 to 50 minutes after it are set.
				endAlarm = (hoursOfServiceType.getLunchTimeThresholdMinutes() - (utilizedTimeMillis/1000/60)) * 60 * 1000 + frstTimePunchMade;
				officialStopTimeLunch = endAlarm;
				startWarningTimeLunch = endAlarm -  _60_MINUTES;

				extra = LUNCH_EXTRA;
				// Clearing before any setAlarm call leaves only this run's messages, with index 0
				// the soonest alarm.
				if (hRLunch != null)
					hRLunch.clear();
				else
					hRLunch = new ArrayList<String>();
			} else if (isSetTimeBreakAlarm && flag.equals("hoursRemainingBreakFlag")) {
				frstTimePunchMade = initialTime;
				endAlarm = (hoursOfServiceType.getBreakTimeThresholdMinutes() - (utilizedTimeMillis/1000/60)) * 60 * 1000 + frstTimePunchMade;
				officialStopTimeBreak = endAlarm;
				startWarningTimeBreak = endAlarm -  _60_MINUTES;

				extra = BREAK_EXTRA;

				if (hRBreak != null)
					hRBreak.clear();
				else
					hRBreak = new ArrayList<String>();
			}
			

			// Is About one hour to finish the time
			long timeInMillis = endAlarm - _60_MINUTES;
			// Each step adds to the previous value, so the pre-alarms land at endAlarm minus 60,
			// 30, 15 and 5 minutes.
			if (isFuture(timeInMillis, initialTimeRequest)) {
				// A pre-alarm due exactly now is skipped; the at-end and after-end alarms below
				// have no such check.
				if((timeInMillis-initialTimeRequest) != 0)
				{	
					String message = resNoBreak + i18n.get("hours.remaining.in.hour", 
																	"is in %s hour",
																	new Object[] { 1 });
					// The code _60_MINUTES + extra must equal the one cancelPreAlarms rebuilds, or
					// the alarm cannot be cancelled.
					setAlarm(context, intent, timeInMillis, _60_MINUTES + extra, message, flag);
				}
			}

			// Is About 30 Minutes to finish the time
			timeInMillis += _30_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				
				if((timeInMillis-initialTimeRequest) != 0)
				{	
					String message = resNoBreak + i18n.get("hours.remaining.in.minutes", "is in %s minutes",
							new Object[] { 30 });
					setAlarm(context, intent, timeInMillis, _30_MINUTES + extra, message, flag);
				}
			}

			// Is About 15 Minutes to finish the time
			timeInMillis += _15_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				
				if((timeInMillis-initialTimeRequest) != 0)
				{	
					String message = resNoBreak + i18n.get("hours.remaining.in.minutes", "is in %s minutes",
							new Object[] { 15 });
					setAlarm(context, intent, timeInMillis, _15_MINUTES + extra, message, flag);
				}
			}

			// Is About 5 Minutes to finish the time
			timeInMillis += _10_MINUTES;
			// Adding _10_MINUTES to end minus 15 gives end minus 5, which is why the code below
			// uses _5_MINUTES.
			if (isFuture(timeInMillis, initialTimeRequest)){
				
				if((timeInMillis-initialTimeRequest) != 0)
				{	
					String message = resNoBreak + i18n.get("hours.remaining.in.minutes", "is in %s minutes",
							new Object[] { 5 });
					setAlarm(context, intent, timeInMillis, _5_MINUTES + extra, message, flag);
				}
			}

			// Now
			timeInMillis = endAlarm;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak + i18n.get("hours.remaining.in.now", "is now");
				setAlarm(context, intent, timeInMillis, _0_MINUTES + extra, message, flag);
			}

			// after now (10 minutes)
			timeInMillis = endAlarm + _10_MINUTES;
			// After-end codes are _10_MINUTES + extra plus 1 to 5, for lunch 604890 to 604894,
			// which cancelPostAlarms rebuilds.
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.in.minutes.past",
							"was %s minutes ago", new Object[] { 10 });
				setAlarm(context, intent, timeInMillis, _10_MINUTES + extra + 1, message, flag);
			}

			// after now (20 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.in.minutes.past",
							"was %s minutes ago", new Object[] { 20 });
				setAlarm(context, intent, timeInMillis, _10_MINUTES + extra + 2, message, flag);
			}

			// after now (30 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.in.minutes.past",
							"was %s minutes ago", new Object[] { 30 });
				setAlarm(context, intent, timeInMillis, _10_MINUTES + extra + 3, message, flag);
			}

			// after now (40 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.in.minutes.past",
							"was %s minutes ago", new Object[] { 40 });
				setAlarm(context, intent, timeInMillis, _10_MINUTES + extra + 4, message, flag);
			}

			// after now (50 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.in.minutes.past",
							"was %s minutes ago", new Object[] { 50 });
				setAlarm(context, intent, timeInMillis, _10_MINUTES + extra + 5, message, flag);
			}

		}
	}

	/**
	 * Sets an alarm at now plus the lunch or break duration, then one every 10 minutes for 120
	 * minutes after it, under request codes extra + 1000 to extra + 13000. Example: a 30-minute
	 * lunch gives alarms at now + 30, 40, up to 150 minutes with codes 5889 to 17889. Time already
	 * used is ignored; the same message list as schedule is cleared, while alarms set by schedule
	 * stay under their own codes.
	 */
	public static void scheduleLimit(HoursOfServiceType hoursOfServiceType,
			I18N i18n, Context context, String flag) {

		Intent intent = new Intent(context, HoursRemainingReceiver.class);

		boolean isSetTimeLunchAlarm = hoursOfServiceType.getLunchTimeThresholdMinutes() > 0;
		boolean isSetTimeBreakAlarm = hoursOfServiceType.getBreakTimeThresholdMinutes() > 0;

		long initialTimeRequest = SystemClock.elapsedRealtime();

		intent.putExtra(flag, flag);

		if (isSetTimeLunchAlarm || isSetTimeBreakAlarm) {

			String resNoBreak;

			if (flag.equals("hoursRemainingLunchFlag")) {
				resNoBreak = i18n.get("hours.remaining.lunch.time.burst") + " ";
			} else {
				resNoBreak = i18n.get("hours.remaining.break.time.burst") + " ";
			}

			long frstTimePunchMade = 0;
			long endAlarm = 0;
			int extra = 0;
			
			initialTime = initialTimeRequest;

			if (isSetTimeLunchAlarm && flag.equals("hoursRemainingLunchFlag")) {
				frstTimePunchMade = initialTime;
				// With a duration of zero or more every candidate time is at or after now, so all
				// thirteen alarms are set.
				endAlarm = (hoursOfServiceType.getLunchTimeDurationMinutes()) * 60 * 1000 + frstTimePunchMade;

				extra = LUNCH_EXTRA;
				if (hRLunch != null)
					hRLunch.clear();
				else
					hRLunch = new ArrayList<String>();
			} else if (isSetTimeBreakAlarm && flag.equals("hoursRemainingBreakFlag")) {
				frstTimePunchMade = initialTime;
				endAlarm = (hoursOfServiceType.getBreakTimeDurationMinutes()) * 60 * 1000 + frstTimePunchMade;

				extra = BREAK_EXTRA;

				if (hRBreak != null)
					hRBreak.clear();
				else
					hRBreak = new ArrayList<String>();
			}

			long timeInMillis;

			// End of the lunch or break duration
			timeInMillis = endAlarm;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message;
				if (flag.equals("hoursRemainingLunchFlag")) {
					message = i18n.get("hours.remaining.finish.lunch.time");
				} else {
					message = i18n.get("hours.remaining.finish.break.time");
				}
				// The codes extra + 1000 through extra + 13000 used here match cancelLimitAlarms
				// one for one.
				setAlarm(context, intent, timeInMillis, extra + 1000, message, flag);
			}

			// after now (10 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 10);
				setAlarm(context, intent, timeInMillis, extra + 2000, message, flag);
			}

			// after now (20 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 20);
				setAlarm(context, intent, timeInMillis, extra + 3000, message, flag);
			}

			// after now (30 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 30);
				setAlarm(context, intent, timeInMillis, extra + 4000, message, flag);
			}

			// after now (40 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 40);
				setAlarm(context, intent, timeInMillis, extra + 5000, message, flag);
			}

			// after now (50 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 50);
				setAlarm(context, intent, timeInMillis, extra + 6000, message, flag);
			}
			// after now (60 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 60);
				setAlarm(context, intent, timeInMillis, extra + 7000, message, flag);
			}
			// after now (70 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 70);
				setAlarm(context, intent, timeInMillis, extra + 8000, message, flag);
			}
			// after now (80 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 80);
				setAlarm(context, intent, timeInMillis, extra + 9000, message, flag);
			}
			// after now (90 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 90);
				setAlarm(context, intent, timeInMillis, extra + 10000, message, flag);
			}
			// after now (100 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 100);
				setAlarm(context, intent, timeInMillis, extra + 11000, message, flag);
			}
			// after now (110 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 110);
				setAlarm(context, intent, timeInMillis, extra + 12000, message, flag);
			}
			// after now (120 minutes)
			timeInMillis += _10_MINUTES;
			if (isFuture(timeInMillis, initialTimeRequest)){
				String message = resNoBreak
					+ i18n.get("hours.remaining.time", 120);
				setAlarm(context, intent, timeInMillis, extra + 13000, message, flag);
			}

		}
	}

	/**
	 * Equal times count as future, so an alarm due at this instant is still set.
	 */
	public static boolean isFuture(long millisTime, long fromTime) {
		return millisTime >= fromTime;
	}
	
	/**
	 * Any flag other than "hoursRemainingBreakFlag" appends to hRLunch. With flags 0, getBroadcast
	 * returns an existing PendingIntent for the same code and intent, and AlarmManager.set on it
	 * replaces that alarm's earlier time, so each code holds one alarm.
	 */
	public static void setAlarm(Context context, Intent intent, long timeInMillis, int extra, String message, String flag) {
		
		if (flag.equals("hoursRemainingBreakFlag"))
			hRBreak.add(message);
		else
			hRLunch.add(message);

		PendingIntent pi = PendingIntent.getBroadcast(context, extra, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP uses the same SystemClock.elapsedRealtime base as every time
		// computed here and wakes the device when the alarm is due.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMillis, pi);
	}

	/**
	 * Rebuilds the PendingIntent from the code and the intent's target, then cancels both it and
	 * any alarm registered for it; if none existed, FLAG_UPDATE_CURRENT creates one, which is then
	 * cancelled too.
	 */
	public static void unSetAlarm(Context context, Intent intent, int extra) {

		PendingIntent pi = PendingIntent.getBroadcast(context, extra, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		pi.cancel();
		alarmManager.cancel(pi);
	}

	/**
	 * Covers pre-alarms and after-end alarms of both kinds; alarms from scheduleLimit are removed
	 * only through cancelLimitAlarms, and no cancel method clears hRLunch or hRBreak.
	 */
	public static void cancelAll(Context context) {
		cancelBreakAlarms(context);
		cancelLunchAlarms(context);
	}

	public static void cancelLunchAlarms(Context context) {
		cancelPreAlarms(context, "hoursRemainingLunchFlag");
		cancelPostAlarms(context, "hoursRemainingLunchFlag");
	}

	public static void cancelBreakAlarms(Context context) {
		cancelPreAlarms(context, "hoursRemainingBreakFlag");
		cancelPostAlarms(context, "hoursRemainingBreakFlag");
	}

	/**
	 * Any flag other than "hoursRemainingLunchFlag" selects the break codes. The five codes mirror
	 * schedule's four pre-alarms and its alarm at the end, _0_MINUTES + extra.
	 */
	public static void cancelPreAlarms(Context context, String flag) {
		Intent intent = new Intent(context, HoursRemainingReceiver.class);
		
		int extra;

		if (flag.equals("hoursRemainingLunchFlag")) {
			extra = LUNCH_EXTRA;
		} else {
			extra = BREAK_EXTRA;
		}

		unSetAlarm(context, intent, _60_MINUTES + extra);
		unSetAlarm(context, intent, _30_MINUTES + extra);
		unSetAlarm(context, intent, _15_MINUTES + extra);
		unSetAlarm(context, intent, _5_MINUTES + extra);
		unSetAlarm(context, intent, _0_MINUTES + extra);
	}
	
	/**
	 * Mirrors scheduleLimit's thirteen codes, extra + 1000 to extra + 13000.
	 */
	public static void cancelLimitAlarms(Context context, String flag) {
		Intent intent = new Intent(context, HoursRemainingReceiver.class);
		
		int extra;

		if (flag.equals("hoursRemainingLunchFlag")) {
			extra = LUNCH_EXTRA;
		} else {
			extra = BREAK_EXTRA;
		}

		unSetAlarm(context, intent, extra + 1000);
		unSetAlarm(context, intent, extra + 2000);
		unSetAlarm(context, intent, extra + 3000);
		unSetAlarm(context, intent, extra + 4000);
		unSetAlarm(context, intent, extra + 5000);
		unSetAlarm(context, intent, extra + 6000);
		unSetAlarm(context, intent, extra + 7000);
		unSetAlarm(context, intent, extra + 8000);
		unSetAlarm(context, intent, extra + 9000);
		unSetAlarm(context, intent, extra + 10000);
		unSetAlarm(context, intent, extra + 11000);
		unSetAlarm(context, intent, extra + 12000);
		unSetAlarm(context, intent, extra + 13000);
	}

	/**
	 * Mirrors schedule's five after-end codes, _10_MINUTES + extra + 1 to + 5.
	 */
	public static void cancelPostAlarms(Context context, String flag) {
		Intent intent = new Intent(context, HoursRemainingReceiver.class);

		int extra;

		if (flag.equals("hoursRemainingLunchFlag")) {
			extra = LUNCH_EXTRA;
		} else {
			extra = BREAK_EXTRA;
		}

		unSetAlarm(context, intent, _10_MINUTES + extra + 1);
		unSetAlarm(context, intent, _10_MINUTES + extra + 2);
		unSetAlarm(context, intent, _10_MINUTES + extra + 3);
		unSetAlarm(context, intent, _10_MINUTES + extra + 4);
		unSetAlarm(context, intent, _10_MINUTES + extra + 5);
	}
	
}
