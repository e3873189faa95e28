/*
 * Guice module that makes each network class one shared instance, created as soon as the injector
 * is built. Because the bindings are eager, a network whose constructor or injected dependencies
 * fail makes injector creation fail at startup rather than on first use. Every class that injects
 * one of these networks receives the same object, so any state a network holds is shared across
 * the app. A network class left out of this list can still be injected through Guice's
 * just-in-time binding, but it then takes whatever scope its own annotations give it.
 */
package com.aldaria.driver.core.module;

import com.google.inject.AbstractModule;
import com.aldaria.driver.core.network.CancelCodeNetwork;
import com.aldaria.driver.core.network.CheckpointNetwork;
import com.aldaria.driver.core.network.ConfigurationNetwork;
import com.aldaria.driver.core.network.DelayTypeNetwork;
import com.aldaria.driver.core.network.DeviceStatisticLogNetwork;
import com.aldaria.driver.core.network.DriverNetwork;
import com.aldaria.driver.core.network.ETAStopNetwork;
import com.aldaria.driver.core.network.EntityNetwork;
import com.aldaria.driver.core.network.EquipmentNetwork;
import com.aldaria.driver.core.network.GlobalConfigurationNetwork;
import com.aldaria.driver.core.network.HelperNetwork;
import com.aldaria.driver.core.network.HoursOfServiceEventNetwork;
import com.aldaria.driver.core.network.HoursOfServiceNetwork;
import com.aldaria.driver.core.network.HoursOfServiceTypeNetwork;
import com.aldaria.driver.core.network.I18nLocaleNetwork;
import com.aldaria.driver.core.network.I18nResourceNetwork;
import com.aldaria.driver.core.network.LocalCoordinateNetwork;
import com.aldaria.driver.core.network.LocationNetwork;
import com.aldaria.driver.core.network.LoginResponseNetwork;
import com.aldaria.driver.core.network.MobileConfigNetwork;
import com.aldaria.driver.core.network.MobileDeviceNetwork;
import com.aldaria.driver.core.network.MobileIntentNetwork;
import com.aldaria.driver.core.network.MobileVersionNetwork;
import com.aldaria.driver.core.network.NodeConfigurationNetwork;
import com.aldaria.driver.core.network.OrganizationNetwork;
import com.aldaria.driver.core.network.PushNotificationMessageNetwork;
import com.aldaria.driver.core.network.ReasonCodeNetwork;
import com.aldaria.driver.core.network.RouteDriverAssignmentNetwork;
import com.aldaria.driver.core.network.RouteEquipmentAssignmentNetwork;
import com.aldaria.driver.core.network.RouteNetwork;
import com.aldaria.driver.core.network.SkuNetwork;
import com.aldaria.driver.core.network.StopNetwork;
import com.aldaria.driver.core.network.StopTypeNetwork;
import com.aldaria.driver.core.network.SurveyNetwork;
import com.aldaria.driver.core.network.UndeliverableCodeNetwork;
import com.aldaria.driver.core.network.UserNetwork;

/**
 * Binds the network classes as eager singletons. RequestNetwork is bound in CommonModule.
 */
public class NetworkModule extends AbstractModule {
    /**
     * Guice calls this once while building the injector. The order of the lines does not set the
     * construction order, since Guice builds each network's dependencies when it creates that
     * network.
     */
    @Override
    protected void configure() {
        // Each line binds a concrete class to itself, so that class needs either an @Inject
        // constructor or a no-argument one.
        bind(CancelCodeNetwork.class).asEagerSingleton();
        bind(CheckpointNetwork.class).asEagerSingleton();
        bind(ConfigurationNetwork.class).asEagerSingleton();
        bind(DelayTypeNetwork.class).asEagerSingleton();
        bind(DeviceStatisticLogNetwork.class).asEagerSingleton();
        bind(DriverNetwork.class).asEagerSingleton();
        bind(ETAStopNetwork.class).asEagerSingleton();
        bind(EntityNetwork.class).asEagerSingleton();
        bind(EquipmentNetwork.class).asEagerSingleton();
        bind(GlobalConfigurationNetwork.class).asEagerSingleton();
        bind(HelperNetwork.class).asEagerSingleton();
        bind(HoursOfServiceEventNetwork.class).asEagerSingleton();
        bind(HoursOfServiceNetwork.class).asEagerSingleton();
        bind(HoursOfServiceTypeNetwork.class).asEagerSingleton();
        bind(I18nLocaleNetwork.class).asEagerSingleton();
        bind(I18nResourceNetwork.class).asEagerSingleton();
        bind(LocalCoordinateNetwork.class).asEagerSingleton();
        bind(LocationNetwork.class).asEagerSingleton();
        bind(LoginResponseNetwork.class).asEagerSingleton();
        bind(MobileConfigNetwork.class).asEagerSingleton();
        bind(MobileDeviceNetwork.class).asEagerSingleton();
        bind(MobileIntentNetwork.class).asEagerSingleton();
        bind(MobileVersionNetwork.class).asEagerSingleton();
        bind(NodeConfigurationNetwork.class).asEagerSingleton();
        bind(OrganizationNetwork.class).asEagerSingleton();
        bind(PushNotificationMessageNetwork.class).asEagerSingleton();
        bind(ReasonCodeNetwork.class).asEagerSingleton();
        bind(RouteDriverAssignmentNetwork.class).asEagerSingleton();
        bind(RouteEquipmentAssignmentNetwork.class).asEagerSingleton();
        bind(RouteNetwork.class).asEagerSingleton();
        bind(SkuNetwork.class).asEagerSingleton();
        bind(StopNetwork.class).asEagerSingleton();
        bind(StopTypeNetwork.class).asEagerSingleton();
        bind(SurveyNetwork.class).asEagerSingleton();
        bind(UndeliverableCodeNetwork.class).asEagerSingleton();
        // A new network needs one line here. Binding the same class twice makes Guice reject the
        // module with a configuration error.
        bind(UserNetwork.class).asEagerSingleton();
    }
}
