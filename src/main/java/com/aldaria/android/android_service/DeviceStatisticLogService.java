/*
 * Logs a periodic device-statistic message every ten minutes from a sticky service. The first
 * start command sets the running flag and schedules process on a single-thread executor with no
 * initial delay; later start commands only log that it is already running. Destroy cancels the
 * schedule, shuts down the executor and clears the flag.
 */
package com.aldaria.android.android_service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.DeviceStatisticMessage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DeviceStatisticLogService extends BaseService
{

	@Inject
	com.aldaria.driver.core.service.DeviceStatisticLogService deviceStatisticLogService;
	private ScheduledFuture<?> schedule;
	private volatile boolean isRunning;
	private ScheduledExecutorService executor;

	private final Runnable process = () -> process();

	public static void start(Context context)
	{
		context.startService(new Intent(context, DeviceStatisticLogService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startDaemon();
		// START_STICKY has the system recreate the service after it is killed, and the next start
		// command schedules the logging again.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopDaemon();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void stopDaemon()
	{
		logger.d("Stopping Device Statistic Daemon...");
		release();
		isRunning = false;
	}

	private void release()
	{
		if (!schedule.isCancelled()) {
			// cancel(false) lets a log call already in progress finish instead of interrupting it.
			schedule.cancel(false);
			schedule = null;
		}

		if (!executor.isShutdown()) {
			executor.shutdown();
			executor = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private synchronized void startDaemon()
	{
		if (isRunning) {
			logger.d("Device Statistic Daemon is running");
		} else {
			isRunning = true;
			executor = Executors.newScheduledThreadPool(1);
			schedule = executor.scheduleAtFixedRate(process, 0, 10, TimeUnit.MINUTES);
		}
	}

	final void process()
	{
		logger.d("Starting process to log device statistic.");
		deviceStatisticLogService.log(DeviceStatisticMessage.PERIODIC_LOGGER);
	}

}
