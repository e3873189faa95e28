/*
 * Callbacks a helpers screen offers its caller for searching drivers, showing the results or a
 * not-found state, and adding or removing helpers from a list or a QR code scan. It also takes Rx
 * subscriptions, toggles the loading and network indicators, asks about a helper's pending
 * hours-of-service event, and shows errors.
 */
package com.aldaria.driver.core.view;

import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import rx.Observable;
import rx.Subscription;

public interface HelpersActivityView extends BaseView {

    boolean closeSearchView();

    void hideDriversNotFoundLayout();

    void clearDriversHelper();

    void setContentFromDriversAdapter(List<Driver> driverList);

    void refreshDriversNotFoundLayout(String query);

    void refreshHelperChipAdapter();

    void bindSubscription(Subscription subscription);

    void showLoading();

    void hideLoading();

    void handleQrCodeResponse();

    void persistHelperAndRefreshScreen(Helper helper);

    void deleteHelperAndRefreshScreen(Helper helper);

    void askIfFinishPendentEventOfHelper(Helper helper, Observable<Object> target, String message);

    void openQrCodeScan();

    void showNetworkDisconnected();

    void hideNetworkDisconnected();

    void handleRetrievedEvent(HoursOfServiceEvent retrievedEvent, Helper helper);

    void askIfFinishHOSOfHelper(Helper helper);

    void showErrorDialog(MonetException exception);

    /**
     * The two overloads let callers report either a MonetException or a plain message string.
     */
    void showErrorDialog(String ex);
}
