/*
 * Downloads and stores general configuration data as one Observable, in this order: global
 * configuration, configuration, node configuration, hours-of-service surveys with their SKUs, and
 * mobile intents. Each step runs synchronously inside the subscribe callback. A MonetException
 * from any step stops the later ones and is delivered through onError. When every step succeeds, a
 * single null item is emitted as the done signal. Threading is delegated to Rx.applySchedulers.
 */
package com.aldaria.android.task;

import com.google.inject.Inject;
import com.aldaria.android.rx.Rx;
import com.aldaria.driver.core.domain.Survey;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.service.MobileIntentService;
import com.aldaria.driver.core.service.NodeConfigurationService;
import com.aldaria.driver.core.service.SkuService;
import com.aldaria.driver.core.service.SurveyService;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class DownloadGeneralConfigurations {

    @Inject GlobalConfigurationService globalConfigurationService;
    @Inject MobileIntentService mobileIntentService;
    @Inject SurveyService surveyService;
    @Inject SkuService skuService;
    @Inject NodeConfigurationService nodeConfigurationService;
    @Inject ConfigurationService configurationService;

    @Inject
    protected DownloadGeneralConfigurations() {
    }

    /**
     * Nothing is downloaded until the Observable is subscribed, and each subscription repeats the
     * whole sequence.
     */
    public Observable<Object> downloadConfigurations() {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    globalConfigurationService.requestAndSaveGlobalConfigurationFromServer();
                    configurationService.retrieveFromNetworkAndSave();
                    downloadAndSaveNodeConfiguration();
                    downloadHoursOfServiceSurveys();
                    downloadAndSaveMobileIntents();
                    // The emitted value carries no data; subscribers only react to its arrival.
                    subscriber.onNext(null);

                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
        .compose(Rx.<Object>applySchedulers());
    }

    /**
     * Any failure of the node configuration download is replaced by a MonetException whose message
     * key names the chat configuration. Callers see that key rather than the original error, which
     * is not attached to the new exception.
     */
    private void downloadAndSaveNodeConfiguration() throws MonetException {
        try {
            nodeConfigurationService.downloadAndSaveNodeConfiguration();
        } catch (MonetException e) {
            throw new MonetException("Was not possible to download chat configuration.",
                    "driver.login.couldNotDownloadChatConfig");
        }
    }

    /**
     * Surveys are fetched first because the SKU download takes them as input. If the SKU step
     * throws, createOrUpdate is never reached, so the surveys are not stored.
     */
    private void downloadHoursOfServiceSurveys() throws MonetException {
        List<Survey> surveys = surveyService.retrieveHoursOfServiceSurveys();

        skuService.retrieveAndDownloadSkusFromSurvey(surveys);

        surveyService.createOrUpdate(surveys);
    }

    private void downloadAndSaveMobileIntents() throws MonetException {
        // The retrieved intents go straight into the save call, so nothing is saved if retrieval
        // throws.
        mobileIntentService.saveMobileIntents(mobileIntentService.retrieveMobileIntents());
    }

}
