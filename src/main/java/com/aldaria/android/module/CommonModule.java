/*
 * Registers the shared Android-side services with Guice so they can be injected anywhere in the
 * app. Most classes are bound to themselves as eager singletons, which means the injector builds
 * one instance of each as soon as it is created, and any constructor failure shows up at startup.
 * Core interfaces are linked to their Android implementations so that code asking for Logger,
 * Preferences or ServiceProvider receives the classes shown here. Guice works out dependencies
 * from constructors and fields, so the order of the bind calls does not set the order in which
 * instances are built.
 */
package com.aldaria.android.module;

import com.google.inject.AbstractModule;
import com.aldaria.android.dialog.AlertDialogBuilder;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.android.dialog.ErrorDialogBuilder;
import com.aldaria.android.dialog.AldaRiaAlertDialogBuilder;
import com.aldaria.android.dialog.AldaRiaDialogBuilder;
import com.aldaria.android.dialog.AldaRiaDialogBuilderUtil;
import com.aldaria.android.dialog.AldaRiaProgressDialogBuilder;
import com.aldaria.android.dialog.OrderDialogBuilder;
import com.aldaria.android.dialog.ProgressDialogBuilder;
import com.aldaria.android.gcm.GCMClientManagerImpl;
import com.aldaria.android.logger.ApplicationLogger;
import com.aldaria.android.menu.MenuBuilder;
import com.aldaria.android.observable.NetworkStateObservable;
import com.aldaria.android.preferences.AndroidPreferences;
import com.aldaria.android.provider.AndroidServiceProvider;
import com.aldaria.android.provider.AndroidVersionProvider;
import com.aldaria.android.provider.NotificationProviderImpl;
import com.aldaria.android.resource.AldariaStopStateImpl;
import com.aldaria.android.rx.RxEventBus;
import com.aldaria.android.util.CameraUtil;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.android.util.SignatureHelper;
import com.aldaria.driver.core.database.DatabaseHelper;
import com.aldaria.driver.core.drawable.AldariaStopState;
import com.aldaria.driver.core.gcm.GCMClientManager;
import com.aldaria.driver.core.helper.FileHelper;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.helper.NetworkHelper;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.provider.NotificationProvider;
import com.aldaria.driver.core.provider.ServiceProvider;
import com.aldaria.driver.core.provider.VersionProvider;
import com.aldaria.driver.core.survey.matcher.SurveyMatcher;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.DeviceUtil;
import com.aldaria.driver.core.util.PhotoHelper;
import com.aldaria.driver.core.util.RedirectHelper;
import com.aldaria.driver.core.util.RequestMailHelper;
import com.aldaria.driver.core.util.StopUtil;

/**
 * Guice module, normally installed next to ServiceModule when the injector is created.
 */
public class CommonModule extends AbstractModule {
    @Override
    protected void configure() {
        // AndroidServiceProvider is also annotated @Singleton, so this eager instance is the same
        // object handed out through the ServiceProvider link further down.
        bind(AndroidServiceProvider.class).asEagerSingleton();

        // An untargeted binding like this needs a concrete class with an injectable constructor,
        // otherwise injector creation fails.
        bind(AlertDialogBuilder.class).asEagerSingleton();
        bind(DialogUtil.class).asEagerSingleton();
        bind(ErrorDialogBuilder.class).asEagerSingleton();
        bind(OrderDialogBuilder.class).asEagerSingleton();
        bind(ProgressDialogBuilder.class).asEagerSingleton();
        bind(MenuBuilder.class).asEagerSingleton();

        bind(CameraUtil.class).asEagerSingleton();
        bind(QrCodeUtil.class).asEagerSingleton();
        bind(SignatureHelper.class).asEagerSingleton();

        bind(DatabaseHelper.class).asEagerSingleton();
        bind(FileHelper.class).asEagerSingleton();
        bind(NativeLocationHelper.class).asEagerSingleton();
        bind(NetworkHelper.class).asEagerSingleton();
        bind(I18N.class).asEagerSingleton();
        bind(RequestNetwork.class).asEagerSingleton();
        bind(SurveyMatcher.class).asEagerSingleton();
        bind(DateUtil.class).asEagerSingleton();
        bind(DeviceUtil.class).asEagerSingleton();
        bind(PhotoHelper.class).asEagerSingleton();
        bind(RedirectHelper.class).asEagerSingleton();
        bind(RequestMailHelper.class).asEagerSingleton();
        bind(StopUtil.class).asEagerSingleton();

        bind(RxEventBus.class).asEagerSingleton();

        // The singleton scope applies to the Logger key, so injecting ApplicationLogger directly
        // by its own class is not guaranteed to return this same instance.
        bind(Logger.class).to(ApplicationLogger.class).asEagerSingleton();
        bind(GCMClientManager.class).to(GCMClientManagerImpl.class).asEagerSingleton();
        // Unscoped, and AndroidPreferences carries no scope annotation, so each injection builds a
        // new wrapper around the same "globalPrefs" store.
        bind(Preferences.class).to(AndroidPreferences.class);
        bind(NotificationProvider.class).to(NotificationProviderImpl.class);
        // Unscoped link, but it resolves to the @Singleton AndroidServiceProvider bound eagerly
        // above.
        bind(ServiceProvider.class).to(AndroidServiceProvider.class);
        bind(VersionProvider.class).to(AndroidVersionProvider.class).asEagerSingleton();

        // Eager singleton under the AldariaStopState key, so every consumer of that interface
        // shares one state object.
        bind(AldariaStopState.class).to(AldariaStopStateImpl.class).asEagerSingleton();

        bind(NetworkStateObservable.class).asEagerSingleton();
        bind(AldaRiaAlertDialogBuilder.class).asEagerSingleton();
        bind(AldaRiaProgressDialogBuilder.class).asEagerSingleton();

        bind(AldaRiaDialogBuilder.class).asEagerSingleton();
        bind(AldaRiaDialogBuilderUtil.class).asEagerSingleton();
    }
}
