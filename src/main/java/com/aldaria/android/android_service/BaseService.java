/*
 * Base class for bound or started services. It injects fields through RoboGuice in onCreate and
 * logs creation and destruction. Its CompositeSubscription is unsubscribed on destroy, so Rx
 * subscriptions that subclasses add there end with the service.
 */
package com.aldaria.android.android_service;

import android.app.Service;

import com.google.inject.Inject;
import com.aldaria.driver.core.logger.Logger;

import roboguice.RoboGuice;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseService extends Service
{
	@Inject
	public Logger logger;

	protected CompositeSubscription compositeSubscription = new CompositeSubscription();

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Has to come before the log call, since logger stays null until RoboGuice injects it.
		inject(this);
		logger.i("GM_SERVICES","OnCreate of \"" + getClass().getSimpleName() +"\" called");
	}

	@Override
	public void onDestroy()
	{
		logger.w("GM_SERVICES","OnDestroy of \"" + getClass().getSimpleName() +"\" called");
		super.onDestroy();
		if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
			compositeSubscription.unsubscribe();
		}
	}

	/**
	 * Injection uses the application context, so it does not depend on this service's own context.
	 */
	protected void inject(Object object)
	{
		RoboGuice.injectMembers(getApplicationContext(),object);
	}

}
