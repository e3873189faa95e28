/*
 * Runs a fixed set of background senders on a one-minute cycle. The first start command builds and
 * injects four DaemonSender instances, sets the running flag, creates a five-thread pool and
 * starts one loop thread. That thread submits every sender to the pool and then sleeps a minute.
 * On destroy, the flag is cleared and each sender stopped under the same lock the loop takes while
 * submitting, and then the pool is shut down, so teardown and submission never interleave.
 */
package com.aldaria.android.android_service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.aldaria.android.daemon.DaemonDeviceStatisticLogQueueSender;
import com.aldaria.android.daemon.DaemonGPSQueueSender;
import com.aldaria.android.daemon.DaemonMessageSender;
import com.aldaria.android.daemon.DaemonQueueSender;
import com.aldaria.android.daemon.DaemonSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DaemonService extends BaseService 
{

	private volatile boolean daemonRunning;
	private List<DaemonSender> threads = null;
	private ExecutorService threadPool;
	private final Object lock = new Object();
	private final Thread daemon = new Thread()
	{
		@Override
		public void run()
		{
			while (isRunning())
			{
				executeThreads();
				try {
					logger.d("Sleeping DaemonService(Thread Pool).");
					// An interruption is only logged; the loop then rechecks the flag and exits
					// only once daemonRunning is false.
					sleep(60 * 1000);//1 minute.
				} catch (InterruptedException e) {
					logger.e("Error putting thread(DaemonService) to sleep", e);
				}
			}
		}

		private void executeThreads()
		{
			synchronized (lock) {
				// Rechecked under the lock because stop may have cleared the flag and nulled
				// threads and threadPool while this thread slept.
				if (!isRunning()) {
					return;
				}
				for (DaemonSender daemon : threads) {
					logger.d("Running Daemon: " + daemon.getClass().getSimpleName());
					threadPool.execute(daemon);
				}
			}
		}

	};

	public static void start(Context context)
	{
		context.startService(getServiceIntent(context));
	}

	public static Intent getServiceIntent(Context context)
	{
		return new Intent(context, DaemonService.class);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startDaemons();
		// Returns the base class's default restart mode. Repeated start commands are ignored while
		// running, so the senders are built only once.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private boolean startDaemons()
	{
		if (isRunning()) {
			logger.d("Daemon(DaemonService) is running");
		} else {
			createDaemonsInstance();
			startThread();
		}
		return true;
	}

	/*
	 * Create new instance of all daemons
	 */
	private void createDaemonsInstance()
	{
		DaemonSender daemonSendGPS = new DaemonGPSQueueSender();
		DaemonSender dael = new DaemonQueueSender();
		DaemonSender devicestatistic = new DaemonDeviceStatisticLogQueueSender();
		DaemonSender daemonMessageSender = new DaemonMessageSender();

		// Each sender is injected from the application context before it is listed, so its
		// dependencies are set before its first run.
		inject(dael);
		inject(daemonSendGPS);
		inject(devicestatistic);
		inject(daemonMessageSender);

		threads = new ArrayList<>();
		threads.add(dael);
		threads.add(daemonSendGPS);
		threads.add(devicestatistic);
		threads.add(daemonMessageSender);
	}

	private void startThread()
	{
		logger.d("DaemonService has been started");
		daemonRunning = true;
		// Five threads for four senders, so all of one cycle's senders can run at the same time.
		threadPool = Executors.newFixedThreadPool(5);
		daemon.start();
	}

	/*
	 * Stop the Daemons running
	 */
	private void stop()
	{
		if (isRunning()) {
			logger.d("Stopping Daemon...");
			synchronized (lock) {
				// Cleared first, under the lock; the loop thread submits nothing more and exits on its next check.
				daemonRunning = false;
				stopDaemons();

				// shutdown lets tasks already submitted finish. The fields are nulled only after
				// the flag is cleared under this lock, so the loop, which checks the flag under
				// the same lock, never reads them as null.
				threadPool.shutdown();
				threadPool = null;
				threads = null;
			}
			logger.d("Daemon has been stopped");
		}
	}

	/*
	 * Invoke stopDaemon for all daemons running
	 */
	private void stopDaemons()
	{
		// Taking lock again while stop already holds it is allowed, because Java monitors are
		// reentrant for the same thread.
		synchronized (lock) {
			// stopDaemon removes from threads, so iterate over a copy
			for (DaemonSender sender : new ArrayList<>(threads)) {
				stopDaemon(sender);
			}
		}
	}

	/*
	 * Stop individual daemon
	 */
	private void stopDaemon(DaemonSender daemon)
	{
		if (daemon != null) {
			logger.d("Stopping Daemon(" + daemon.getClass().getSimpleName() + ")...");
			daemon.stop();
			threads.remove(daemon);
		}
	}

	/*
	 * Check if the thread is actually running
	 */
	private boolean isRunning()
	{
		return daemonRunning;
	}

}
