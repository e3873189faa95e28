/*
 * Downloads a route by id together with the codes and configurations that go with it, reporting
 * progress as an Observable of message keys. The subscribe callback clears notifications, then
 * fetches and saves the route and starts the app's services. It then downloads cancel,
 * undeliverable, reason and delay codes, the node configuration and the general configuration,
 * emitting a key before each phase. A MonetException at any step skips the remaining steps and
 * reaches subscribers through onError. As a singleton, all callers share one instance and its
 * injected services.
 */
package com.aldaria.android.task;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.provider.AndroidServiceProvider;
import com.aldaria.android.rx.Rx;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.logger.UserIdentifierProvider;
import com.aldaria.driver.core.provider.NotificationProvider;
import com.aldaria.driver.core.service.CancelCodeService;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.DelayTypeService;
import com.aldaria.driver.core.service.NodeConfigurationService;
import com.aldaria.driver.core.service.ReasonCodeService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.UndeliverableCodeService;
import com.solberen.webclient.exception.MonetException;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class DownloadRouteAsync {

    @Inject RouteService routeService;
    @Inject CancelCodeService cancelCodeService;
    @Inject ReasonCodeService reasonCodeService;
    @Inject UndeliverableCodeService undeliverableCodeService;
    @Inject DelayTypeService delayTypeService;
    @Inject NodeConfigurationService nodeConfigurationService;
    @Inject AndroidServiceProvider androidServiceProvider;
    @Inject ConfigurationService configurationService;
    @Inject Logger logger;
    @Inject UserIdentifierProvider userIdentifierProvider;
    @Inject NotificationProvider notificationProvider;

    @Inject
    protected DownloadRouteAsync() {
    }

    /**
     * Each subscription reruns the whole download for the given routeId.
     */
    public Observable<String> downloadRoute(final Integer routeId) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    notificationProvider.cancelAll();
                    // The emitted strings are message keys rather than display text.
                    subscriber.onNext("loading.downloading.route");
                    Route route = routeService.retrieveRouteFromNetwork(routeId);
                    subscriber.onNext("loading.saving.route");
                    routeService.saveRoute(route);
                    // This runs only after saveRoute returns, so a failed download or save never
                    // starts the services.
                    androidServiceProvider.startServices();
                    subscriber.onNext("loading.downloading.reasonCodes");
                    downloadReasons();
                    downloadNodeConfiguration();
                    subscriber.onNext("loading.downloading.configurations");
                    // This is the last network step. The route and customer metadata recorded
                    // below is set only when every download before it succeeded.
                    configurationService.retrieveFromNetworkAndSave();

                    // update  crashlytics metadata
                    logger.crashlyticsSetString("GM_ROUTE", userIdentifierProvider.getRouteInfo());
                    logger.crashlyticsSetString("GM_CUSTOMER", userIdentifierProvider.getCustomerId());
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).compose(Rx.<String>applySchedulers());
    }

    private void downloadNodeConfiguration() throws MonetException {
        nodeConfigurationService.downloadAndSaveNodeConfiguration();
    }

    /**
     * Codes are fetched in this order: cancel, undeliverable, reason, then delay. A failure in one
     * leaves the later ones undownloaded.
     */
    private void downloadReasons() throws MonetException {
        cancelCodeService.requestAndPersistCancelCodes();
        undeliverableCodeService.requestAndPersistUndeliverableCodes();
        reasonCodeService.requestAndPersistReasonCodes();
        delayTypeService.downloadAndPersistDelayReasons();
    }

}
