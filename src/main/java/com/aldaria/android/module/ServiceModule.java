/*
 * Extends the core service module with the Android implementations of the login, synchronization,
 * geocoding, geolocation and chat services. The core bindings are installed first, then each core
 * interface is linked to its Android implementation as an eager singleton, so all of them are
 * built when the injector is created.
 */
package com.aldaria.android.module;

import com.aldaria.android.chat.WebSocketChatClient;
import com.aldaria.android.service.HOSGeocodeServiceBinderImpl;
import com.aldaria.android.service.StopGeolocationServiceBinderImpl;
import com.aldaria.android.service.SynchronizationServiceBinderImpl;
import com.aldaria.driver.core.chat.ChatClient;
import com.aldaria.driver.core.module.CoreServiceModule;
import com.aldaria.driver.core.service.HelperService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.synchronization.RouteSynchronizationService;
import com.aldaria.driver.core.ui_binding.HOSGeocodeServiceBinder;
import com.aldaria.driver.core.ui_binding.StopGeolocationServiceBinder;
import com.aldaria.driver.core.ui_binding.SynchronizationServiceBinder;

public class ServiceModule extends CoreServiceModule {
    @Override
    protected void configure() {
        // Installs the inherited core bindings. Without this call, anything bound only in
        // CoreServiceModule would be missing from the injector.
        super.configure();

        bind(LoginService.class).asEagerSingleton();
        bind(RouteSynchronizationService.class).asEagerSingleton();
        // The binder interfaces come from the core ui_binding package. Each one is linked to an
        // implementation in the Android service package, so UI code depends only on the interface.
        bind(HOSGeocodeServiceBinder.class).to(HOSGeocodeServiceBinderImpl.class).asEagerSingleton();
        bind(StopGeolocationServiceBinder.class).to(StopGeolocationServiceBinderImpl.class).asEagerSingleton();
        bind(SynchronizationServiceBinder.class).to(SynchronizationServiceBinderImpl.class).asEagerSingleton();
        bind(ChatClient.class).to(WebSocketChatClient.class).asEagerSingleton();
        bind(HelperService.class).asEagerSingleton();
    }

}
