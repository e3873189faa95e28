/*
 * Implements Logger by writing to Android's Log and to Crashlytics. Messages get a prefix of time,
 * thread name and caller file:line from createMessage. Overloads without a tag use GM_DRIVER and
 * pass down to the three-argument form of the same level, which is the one that writes to Log and
 * then calls afterLog. afterLog also stores messages tagged GM_GPS as coordinate event logs. The
 * Crashlytics methods send breadcrumbs, exceptions and key/value pairs straight to the static
 * Crashlytics API.
 */
package com.aldaria.android.logger;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.inject.Inject;
import com.aldaria.driver.core.domain.CoordinateEventLog;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.CoordinateEventLogService;
import com.aldaria.driver.core.util.DateUtil;
import com.solberen.webclient.exception.MonetException;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;

public class ApplicationLogger implements Logger {

	/**
	 * Used only by afterLog, to store messages logged under the GM_GPS tag.
	 */
	@Inject CoordinateEventLogService coordinateEventLogService;
	
	@Inject
	Context context;

	@Override
	public void log(String tag, String msg, Throwable tr) {
		d(tag, createMessage(msg), tr);
	}

	@Override
	public void log(String msg, Throwable tr) {
		d("GM_DRIVER", createMessage(msg), tr);
	}

	@Override
	public void log(String tag, String msg) {
		d(tag, createMessage(msg));
	}

	@Override
	public void log(String msg) {
		d("GM_DRIVER", createMessage(msg));
	}

	@Override
	public void i(String msg) {
		i("GM_DRIVER", createMessage(msg));
	}

	@Override
	public void i(String tag, String msg) {
		i(tag, createMessage(msg), null);
	}

	@Override
	public void i(String msg, Throwable tr) {
		i("GM_DRIVER", createMessage(msg), tr);
	}

	/**
	 * The three-argument overloads of each level are the only ones that write to Log; each passes
	 * the message it received, without the prefix, on to afterLog.
	 */
	@Override
	public void i(String tag, String msg, Throwable tr) {
		Log.i(tag, createMessage(msg), tr);
		afterLog(tag, msg);
	}

	@Override
	public void e(String msg) {
		e("GM_DRIVER", createMessage(msg));
	}

	@Override
	public void e(String tag, String msg) {
		e(tag, createMessage(msg), null);
	}

	@Override
	public void e(String msg, Throwable tr) {
		e("GM_DRIVER", createMessage(msg), tr);
	}

	@Override
	public void e(String tag, String msg, Throwable tr) {
		Log.e(tag, createMessage(msg), tr);
		afterLog(tag, msg);
	}

	@Override
	public void w(String msg) {
		w("GM_DRIVER", createMessage(msg));
	}

	@Override
	public void w(String tag, String msg) {
		w(tag, createMessage(msg), null);
	}

	@Override
	public void w(String msg, Throwable tr) {
		w("GM_DRIVER", createMessage(msg), tr);
	}

	@Override
	public void w(String tag, String msg, Throwable tr) {
		Log.w(tag, createMessage(msg), tr);
		afterLog(tag, msg);
	}

	@Override
	public void v(String msg) {
		v("GM_DRIVER", createMessage(msg));
	}

	@Override
	public void v(String tag, String msg) {
		v(tag, createMessage(msg), null);
	}

	@Override
	public void v(String msg, Throwable tr) {
		v("GM_DRIVER", createMessage(msg), tr);
	}

	@Override
	public void v(String tag, String msg, Throwable tr) {
		Log.v(tag, createMessage(msg), tr);
		afterLog(tag, msg);
	}

	@Override
	public void d(String msg) {
		d("GM_DRIVER", createMessage(msg));
	}

	@Override
	public void d(String tag, String msg) {
		d(tag, createMessage(msg), null);
	}

	@Override
	public void d(String msg, Throwable tr) {
		d("GM_DRIVER", createMessage(msg), tr);
	}

	@Override
	public void d(String tag, String msg, Throwable tr) {
		Log.d(tag, createMessage(msg), tr);
		afterLog(tag, msg);
	}

	@Override
	public void wtf(String msg) {
		wtf("GM_DRIVER", createMessage(msg));
	}

	@Override
	public void wtf(String tag, String msg) {
		wtf(tag, createMessage(msg), null);
	}

	@Override
	public void wtf(String msg, Throwable tr) {
		wtf("GM_DRIVER", createMessage(msg), tr);
	}

	@Override
	public void wtf(String tag, String msg, Throwable tr) {
		Log.wtf(tag, createMessage(msg), tr);
		afterLog(tag, msg);
	}

	/**
	 * Behaves the same as crashlytics(int, String, String): a prefixed breadcrumb at the given
	 * priority.
	 */
	@Override
	public void crashlyticsLog(int priority, String tag, String msg) {
		Crashlytics.log(priority, tag, createMessage(msg));
	}

	@Override
	public void crashlytics(int priority, String tag, String msg) {
		Crashlytics.log(priority, tag, createMessage(msg));
	}

	@Override
	public void crashlytics(String tag, String message, Throwable throwable) {
		// Logs the throwable to Log at error level first, then records a breadcrumb that joins the
		// message and the throwable's message; a null throwable leaves "message: " with nothing
		// after it.
		e(tag, message, throwable);
		crashlytics(Log.ERROR, tag, message + ": " + (throwable == null ? "" : throwable.getMessage()));
	}

	@Override
	public void crashlyticsLog(String msg) {
		Crashlytics.log(Log.DEBUG, "GM_DRIVER", createMessage(msg));
	}

	@Override
	public void crashlytics(String msg) {
		Crashlytics.log(Log.DEBUG, "GM_DRIVER", createMessage(msg));
	}

	@Override
	public void crashlytics(String tag, String msg) {
		Crashlytics.log(Log.DEBUG, tag, createMessage(msg));
	}

	@Override
	public void crashlyticsLog(Throwable throwable) {
		// Records the throwable in Crashlytics as a non-fatal exception rather than a breadcrumb.
		Crashlytics.logException(throwable);
	}

	@Override
	public void crashlytics(Throwable throwable) {
		Crashlytics.logException(throwable);
	}

	@Override
	public void crashlyticsInit(Context context) {
		// Fabric.with registers the Crashlytics kit with reporting enabled; the static Crashlytics
		// calls in this class depend on that registration.
		final CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
		Fabric.with(context, new Crashlytics.Builder().core(core).build());
	}

	@Override
	public void customLog(String key, String value) {
		// Sets a key/value pair attached to later Crashlytics reports; crashlyticsSetString does
		// the same.
		Crashlytics.setString(key, value);
	}

	@Override
	public void crashlyticsSetString(String key, String value) {
		Crashlytics.setString(key, value);
	}

	@Override
	public void updateCrashlyticsUserInfo() {
		// getDeviceId needs the READ_PHONE_STATE permission, and Android throws SecurityException
		// without it.
		final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		Crashlytics.setUserIdentifier(tm.getDeviceId());
	}

	private String createMessage(String msg) {
		// A result looks like "09:05:03 main MainActivity.java:42 hello".
		return getLogPrefix() + " " + msg;
	}

	private String getLogPrefix() {
		return getTimestamp() + " " + getCurrentThreadName() + " " + getScope();
	}

	private String getTimestamp() {
		// A new format on each call means no SimpleDateFormat, which is not thread-safe, is shared
		// between threads. The "hh" pattern is a 12-hour clock with no AM/PM marker, so 21:05:03
		// prints as 09:05:03.
		SimpleDateFormat dateFormatForLog = new SimpleDateFormat("hh:mm:ss");
		return dateFormatForLog.format(DateUtil.getActualDate());
	}

	private String getScope() {
		// The index counts frames down through getScope, getLogPrefix and createMessage to the
		// caller of the logging method. Adding or removing a helper in that chain, or calling
		// through another overload, changes which file and line get reported.
		// A Throwable's trace starts at getScope on every VM.
		int depth = 4;
		StackTraceElement stackTraceElement = new Throwable().getStackTrace()[depth];
		return stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
	}

	private String getCurrentThreadName() {
		return Thread.currentThread().getName();
	}

	private void afterLog(String tag, String msg) {
		// The tag match is exact and case-sensitive; messages under any other tag are not stored.
		if (tag.equals("GM_GPS")) {
			try {
				coordinateEventLogService.create(new CoordinateEventLog(createMessage(msg)));
			} catch (MonetException e) {
				// Calls Log.e directly instead of this class's e, so a failed save does not
				// re-enter afterLog with the GM_GPS tag and try to store its own error.
				Log.e("GM_GPS", createMessage("Error saving coordinate event log"), e);
			}
		}
	}
}
