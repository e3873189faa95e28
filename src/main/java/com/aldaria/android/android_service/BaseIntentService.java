/*
 * Base class for intent services. On creation it injects the subclass's fields through RoboGuice
 * and logs the event. It also owns a CompositeSubscription, which is unsubscribed on destroy, so
 * subclasses can add Rx subscriptions there and have them released with the service.
 */
package com.aldaria.android.android_service;

import android.app.IntentService;

import com.google.inject.Inject;
import com.aldaria.driver.core.logger.Logger;

import roboguice.RoboGuice;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseIntentService extends IntentService
{

	@Inject
	protected Logger logger;
	protected CompositeSubscription compositeSubscription = new CompositeSubscription();

	public BaseIntentService(String name)
	{
		super(name);
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must run before the log call below, because logger is only filled by injectMembers.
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
	 * Subclasses can also pass helper objects here to have them injected from the application
	 * context.
	 */
	protected void inject(Object object)
	{
		RoboGuice.injectMembers(getApplicationContext(), object);
	}
}
