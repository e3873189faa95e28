/*
 * Starts the application: it builds the Guice modules, creates the base injector, fills the global
 * Session from stored data, starts the background and chat services, and restores the menu. The
 * constructor only collects the modules, and onCreate then uses them in a fixed order.
 * attachBaseContext runs earlier in the Android lifecycle and readies shared preferences and the
 * daemon service before any injection happens. Failures while loading the route or starting
 * services are logged and do not stop startup.
 */
package com.aldaria.android.application;

import android.app.Application;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.aldaria.android.android_service.DaemonService;
import com.aldaria.android.android_service.DeviceStatisticLogService;
import com.aldaria.android.module.CommonModule;
import com.aldaria.android.module.ServiceModule;
import com.aldaria.android.provider.AndroidServiceProvider;
import com.aldaria.android.service.MenuService;
import com.aldaria.driver.core.dao.RouteDao;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.module.DaoModule;
import com.aldaria.driver.core.module.NetworkModule;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.Locale;

import roboguice.RoboGuice;

public class ApplicationContext extends Application {

    /**
     * Fixed when the application object is built, because the default RoboGuice module needs this
     * Application instance; the injector is only created from them later, in onCreate.
     */
    private final Module[] modules;

    @Inject
    AndroidServiceProvider androidServiceProvider;

    @Inject
    RouteDao routeDao;

    @Inject
    ConfigurationService configurationService;

    @Inject
    DriverService driverService;

    @Inject
    EquipmentService equipmentService;

    @Inject
    I18NLocaleService i18NLocaleService;

    @Inject
    DateUtil dateUtil;

    @Inject
    MenuService menuService;

    @Inject
    Logger logger;

    public ApplicationContext() {
        this.modules = new Module[]{
            RoboGuice.newDefaultRoboModule(this),
            new ServiceModule(),
            new DaoModule(),
            new NetworkModule(),
            new CommonModule()
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initSession and initService read the injected fields, so they must run after the
        // injector is set up here.
        RoboGuice.setBaseApplicationInjector(this, Stage.PRODUCTION, modules);
        initSession();
        initService();
        enableCrashlytics(this);
        // Runs last, after the session has been filled with the driver, route and configuration.
        menuService.restoreMenu();

    }

    private void initService() {
        try {
            // A MonetException from any of these three calls skips the calls after it in this
            // block, so services may only partly start.
            androidServiceProvider.startChatService(this);
            routeDao.queryForFirst();
            androidServiceProvider.startServices();
        } catch (MonetException e) {
            logger.e("Error starting services", e);
        }
        // Outside the try, so device statistics logging starts even when starting the chat or
        // other services failed.
        DeviceStatisticLogService.start(getBaseContext());
    }

    private void initSession() {
        Session.createSession();
        Route route = null;
        try {
            // A failed query leaves route null, and the session is then built without a route
            // instead of aborting startup.
            route = routeDao.queryForFirst();
        } catch (MonetException e) {
            logger.e("Error trying get first route", e);
        }

        Driver driver = driverService.getCurrentDriver();
        Equipment equipment = equipmentService.getCurrentEquipment();
        I18NLocale locale = i18NLocaleService.getCurrentLocale();
        Configuration configuration = configurationService.getConfiguration();

        // Each value is added only when present, so a new install with no stored driver, equipment
        // or locale still gets an empty but valid session.
        if (route != null)
            Session.getSession().addRoute(route);
        if (driver != null)
            Session.getSession().addDriver(driver);
        if (equipment != null)
            Session.getSession().addEquipment(equipment);
        if (locale != null)
            Session.getSession().addI18nLocale(locale);
        if (configuration != null)
            Session.getSession().addConfiguration(configuration);

        if (locale == null) {
            dateUtil.getSimpleDateFormat();
        } else {
            // Only the language is passed on, so a stored locale with language "es" becomes new
            // Locale("es") with no country part.
            dateUtil.setLocale(new Locale(locale.getLanguage()));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so preferences are ready before the injector and
        // the session are created.
        SharedPreferenceHelper.init(base);
        DaemonService.start(base);
    }

    private void enableCrashlytics(Context context) {
        logger.crashlyticsInit(context);
    }

}
