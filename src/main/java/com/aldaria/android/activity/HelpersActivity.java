/*
 * Manages the helpers riding along on the driver's route, both those already added and the search
 * for new ones. onCreate builds the presenter and wires the adapter callbacks. The search view,
 * created when the menu is built, sends each query to the presenter, which calls back through the
 * HelpersActivityView methods here to fill the result list, show errors or ask questions in
 * dialogs. Adding and removing both go through a presenter-built validation runnable that is
 * wrapped so pending requests are sent first. A scanned QR code is held in qrCodeFilter until the
 * screen resumes, then typed into the search view with isSearchByQRCode set, so an exact match is
 * added without a tap.
 */
package com.aldaria.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.AddHelperAdapter;
import com.aldaria.android.adapter.HelperChipAdapter;
import com.aldaria.android.adapter.row.HelperChip;
import com.aldaria.android.component.GMListView;
import com.aldaria.android.component.GMSearchView;
import com.aldaria.android.component.chip_view.ChipView;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.observable.NetworkStateObservable;
import com.aldaria.android.rx.SearchObservable;
import com.aldaria.android.rx.SendAllRequestsObservable;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.presenter.HelpersActivityPresenter;
import com.aldaria.driver.core.service.HelperService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.StringUtil;
import com.aldaria.driver.core.view.HelpersActivityView;
import com.solberen.webclient.exception.MonetException;

import java.util.Date;
import java.util.List;
import java.util.Observer;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;

/**
 * Shows the helpers in route and lets the driver search for drivers to add as helpers,
 * by typing or by reading a QR code, and remove helpers from the route.
 */
@ContentView(R.layout.activity_helpers)
public class HelpersActivity extends BaseActivity implements HelpersActivityView {

    /**
     * Reset and set to repeat forever by each showLoading, and cancelled by hideLoading.
     */
    @InjectResource(R.anim.loading)
    Animation loading;

    /**
     * Replayed on the disconnected banner each time it is shown, and cancelled when the banner is
     * hidden.
     */
    @InjectResource(R.anim.jump)
    Animation jump;

    @InjectView(R.id.loading)
    ImageView progressBarView;

    @InjectView(R.id.progress_view)
    View progressBarContainerView;

    @InjectView(R.id.without_network)
    View withoutNetworkContainer;

    @InjectView(R.id.without_network_text)
    TextView withoutNetworkTextView;

    @InjectView(R.id.helperChipView)
    ChipView chipView;

    @InjectView(R.id.chipTextHeader)
    TextView chipTextHeader;

    @InjectView(R.id.listTextHeader)
    TextView listTextHeader;

    @InjectView(R.id.headerLayout)
    View listHeaderContainer;

    @InjectView(R.id.driversNotFound)
    TextView driversNotFound;

    @Inject
    HelperChipAdapter helperChipAdapter;

    @Inject
    AddHelperAdapter addHelperAdapter;

    @InjectView(R.id.helperListView)
    GMListView listView;

    @Inject
    HelperService helperService;

    @InjectView(R.id.withoutHelpers)
    TextView withoutHelpers;

    @Inject
    NetworkStateObservable networkStateObservable;

    @Inject
    SendAllRequestsObservable sendAllRequestsObservable;

    /**
     * Null until onPrepareToBuildMenu runs. The exact-match callback and handleQrCodeResponse
     * dereference it, so they must not run before the menu is built.
     */
    private MenuItem searchMenuItem;

    private GMSearchView searchView;

    @Inject
    QrCodeUtil qrCodeUtil;

    /**
     * Pending scanned value, set in onActivityResult and cleared by handleQrCodeResponse once
     * applied. Null or empty means no scan is waiting.
     */
    private String qrCodeFilter;

    /**
     * True from the moment a scanned value is put in the search view until
     * setContentFromDriversAdapter resets it after the next results arrive. The exact-match
     * callback adds the driver only while it is true, so a typed search does not add anyone on its
     * own.
     */
    private boolean isSearchByQRCode = false;

    private HelpersActivityPresenter presenter;

    /**
     * Ignores the notification payload and re-reads connectivity from networkUtil. Registered in
     * onCreate and removed in onDestroy.
     */
    private Observer networkStateObserver = (observable, data) -> {
        if (networkUtil.hasConnection()) {
            hideNetworkDisconnected();
        } else {
            showNetworkDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before injection so that inject can fill its dependencies. It
        // must exist before the menu subscribes its handlers.
        presenter = new HelpersActivityPresenter(this);
        inject(presenter);
        chipTextHeader.setText(i18N.get("helper.in.route"));
        listTextHeader.setText(i18N.get("helper.list"));
        driversNotFound.setText(i18N.get("drivers.search.not.found"));
        withoutHelpers.setText(i18N.get("without.helpers"));
        refreshHelperChipAdapter();
        withoutNetworkTextView.setText(i18N.get("status.network.disconnected"));
        // For a QR search, the search UI is reset before the add starts. Collapsing the item also
        // fires onMenuItemActionCollapse, which runs closeSearchView and clears the results again.
        addHelperAdapter.setOnSearchExactMatch(driver -> {
            if (isSearchByQRCode) {
                addHelperAdapter.clear();
                searchView.setIconified(true);
                searchMenuItem.collapseActionView();
                // A null query with submit false empties the field without sending a new search.
                searchView.setQuery(null, false);
                onAddHelper(driver);
            }
        });
        addHelperAdapter.setOnHelperAdd(driver -> {
            onAddHelper(driver);
        });

        helperChipAdapter.setOnHelperRemove(chip -> {
            onRemoveHelper(chip.getHelper());
        });

        networkStateObservable.addObserver(networkStateObserver);
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        listHeaderContainer.setVisibility(View.VISIBLE);
        searchView = new GMSearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(i18N.get("helpers.search.hint"));
        // The close button and collapsing the menu item both end in closeSearchView, so they leave
        // the screen in the same state.
        searchView.setOnCloseListener(() -> closeSearchView());
        searchView.setFocusable(true);
        searchView.setIconifiedByDefault(false);
        searchView.closeKeyboardOnSearch();
        SearchObservable observable = new SearchObservable(searchView);
        // Each query the search view emits goes to presenter.handleSearchFilter, and errors go to
        // treatException. The subscription is kept in compositeSubscription with the others.
        Subscription subscription = observable.subscribe(presenter::handleSearchFilter,
                presenter::treatException);
        compositeSubscription.add(subscription);
        searchMenuItem = menu.add(i18N.get("helpers"));
        searchMenuItem.setIcon(R.drawable.ic_search);
        searchMenuItem.setActionView(searchView);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return closeSearchView();
            }
        });
        // COLLAPSE_ACTION_VIEW lets the item expand into the search field and collapse back, which
        // is what drives the expand listener above.
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return buildMenu(menu, UIKey.HELPERS, getUIState());
    }

    @Override
    protected void onMenuOptionSelected(UIAction option) {
        // Only QR_CODE_READ is handled here; every other action goes to the base class.
        switch (option) {
            case QR_CODE_READ:
                openQrCodeScan();
                break;
            default:
                super.onMenuOptionSelected(option);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The util calls one of two onResult overloads: a plain string is used as is, while
            // structured data is reduced to a single filter.
            case RequestCode.QR_CODE_SCAN:
                qrCodeUtil.handleQrCodeResponse(this, resultCode, data, new QrCodeUtil.QrCodeResponseListener() {
                    @Override
                    public void onResult(String qrCodeResult) {
                        qrCodeFilter = qrCodeResult;
                    }

                    @Override
                    public void onResult(QrCodeData qrCodeData) {
                        // Priority is search, then helper, then login. For example, an empty
                        // search with helper "abc" gives "abc", and if both are empty the login is
                        // used.
                        qrCodeFilter = StringUtil.isEmpty(qrCodeData.getSearch()) ? qrCodeData.getHelper() : qrCodeData.getSearch();
                        if (StringUtil.isEmpty(qrCodeFilter)) {
                            qrCodeFilter = qrCodeData.getLogin();
                            logger.i("qrCodeFilter", qrCodeFilter);
                        }
                    }
                });
                break;
            default:
                logger.i("Receive a unexpected result code from request code:" + requestCode);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The query is applied 750 ms after resume, on a Handler bound to the main thread, and
        // only when a scan is pending.
        if (!StringUtil.isEmpty(qrCodeFilter)) {
            new Handler().postDelayed(() -> {
                handleQrCodeResponse();
            }, 750);
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before super.onDestroy so network changes stop reaching this
        // screen's views.
        networkStateObservable.deleteObserver(networkStateObserver);
        super.onDestroy();
    }

    @Override
    public void refreshHelperChipAdapter() {
        try {
            // If the query throws MonetException, the error is only logged and the chips keep
            // their previous content.
            helperChipAdapter.setContent(helperService.queryForAll());
            chipView.setAdapter(helperChipAdapter);
            // The "without helpers" text is shown exactly when the chip adapter ends up empty.
            withoutHelpers.setVisibility(helperChipAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (MonetException me) {
            logger.e("Error querying all helpers");
        }
    }

    @Override
    public void clearDriversHelper() {
        addHelperAdapter.clear();
    }

    @Override
    public void setContentFromDriversAdapter(List<Driver> driverList) {
        addHelperAdapter.setContent(driverList);
        // The adapter is set again and the list height is recomputed from its rows after each new
        // result set.
        listView.setAdapter(addHelperAdapter);
        uiUtil.setListViewHeightBasedOnChildren(listView);
        isSearchByQRCode = false;
    }

    @Override
    public void refreshDriversNotFoundLayout(String filterText) {
        // "Not found" appears only when a filter was typed and nothing matched. An empty filter
        // hides it even when there are no results.
        driversNotFound.setVisibility(!StringUtil.isEmpty(filterText) && addHelperAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        // Clicks are blocked while loading to prevent a second add or remove. They come back in
        // hideLoading and through the dialog cancel and dismiss listeners.
        enableClicksInAdapters(false);
        loading.reset();
        loading.setRepeatCount(Animation.INFINITE);
        progressBarContainerView.setVisibility(View.VISIBLE);
        progressBarView.startAnimation(loading);
    }

    @Override
    public void hideLoading() {
        enableClicksInAdapters(true);
        loading.cancel();
        progressBarView.setVisibility(View.GONE);
        progressBarContainerView.setVisibility(View.GONE);
    }

    @Override
    public void hideNetworkDisconnected() {
        jump.cancel();
        withoutNetworkContainer.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkDisconnected() {
        withoutNetworkContainer.setVisibility(View.VISIBLE);
        withoutNetworkContainer.startAnimation(jump);
    }

    @Override
    public void showErrorDialog(MonetException me) {
        // A null error is ignored and no dialog is shown.
        if (me == null) {
            return;
        }
        logger.e("", me);
        // Without a resource ID the dialog is built from the throwable itself; otherwise the
        // message is the translated resource text.
        if (me.getResourceID() == null) {
            dialogBuilder.alert().context(this).throwable(me).cancelListener(cancelListener).dismissListener(dismissListener).build();
        } else {
            dialogBuilder.alert().context(this).message(i18N.get(me.getResourceID())).cancelListener(cancelListener).dismissListener(dismissListener).build();
        }
    }

    @Override
    public void showErrorDialog(String message) {
        dialogBuilder.alert().context(this).message(message).cancelListener(cancelListener).dismissListener(dismissListener).build();
    }

    @Override
    public void bindSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    @Override
    public void persistHelperAndRefreshScreen(Helper helper) {
        // After saving, the chips are reloaded and the driver is dropped from the search results
        // so they cannot be added twice. Pending requests are then synced.
        helperService.persistHelper(helper);
        refreshHelperChipAdapter();
        addHelperAdapter.removeDriver(helper.getId());
        listView.setAdapter(addHelperAdapter);
        uiUtil.setListViewHeightBasedOnChildren(listView);
        syncRequests();
    }

    @Override
    public void handleRetrievedEvent(HoursOfServiceEvent event, Helper helper) {
        // The current time is captured once, so the "now" button records the same instant the
        // message shows.
        Date now = DateUtil.getActualDate();
        String message = String.format(i18N.get("add.helper.dialog.hos.message"),
                dateUtil.getFormattedDate(event.getEventTime()),
                dateUtil.getFormattedDate(now));
        dialogBuilder.alert().context(this).message(message).positiveButtonMessage(
                i18N.get("mobile.driver.login")).positiveButtonListener(
                (dialogInterface, which) -> {
                    // Positive button: the helper's hours of service start at the retrieved
                    // event's time.
                    presenter.createHoursOfServiceAndPersistHelper(event.getEventTime(), helper);
                })
                .negativeButtonMessage(i18N.get("now")).negativeButtonListener(
                (dialogInterface, which) -> {
                    // Negative button: the helper's hours of service start at the captured current
                    // time.
                    presenter.createHoursOfServiceAndPersistHelper(now, helper);
                }).cancelListener(cancelListener).dismissListener(dismissListener).build();
    }

    @Override
    public void askIfFinishPendentEventOfHelper(Helper helper,
                                                Observable<Object> validObservable, String logoutEventName) {
        // The text uses literal "%s" replacement instead of String.format, so any other format
        // signs in the translation are left unchanged.
        String message = i18N.get("remove.helper.finish.pendent.hos.event").replace("%s", logoutEventName);
        String askUserWhenAnotherHOSEventIsRunning =
                i18N.get("remove.helper.finish.pendent.hos.event.question").replace("%s", logoutEventName);
        // On "yes", a toast is shown and validObservable is subscribed; the helper is persisted
        // and the screen refreshed on each item it emits.
        DialogInterface.OnClickListener positiveListener = (dialogInterface, i) -> {
            toastManager.showLong(message);
            validObservable.subscribe(o -> persistHelperAndRefreshScreen(helper),
                    presenter::treatException);
        };
        dialogBuilder.alert().context(this).message(askUserWhenAnotherHOSEventIsRunning).positiveButton(
                i18N.get("general.yes"), positiveListener).negativeButtonMessage(i18N.get("general.no")).build();
    }

    @Override
    public void askIfFinishHOSOfHelper(Helper helper) {
        // The helper's name is put in quotes inside the question.
        String message = i18N.get("ask.finish.hos.helper").replace("%s", "\"" + helper.getName() + "\"");
        dialogBuilder.alert().context(HelpersActivity.this).message(message).positiveButton(
                i18N.get("general.yes"),
                (dialogInterface, i) -> {
                    // "Yes" removes the helper and ends their duty.
                    presenter.removeHelperAndEndDuty(helper);
                }).negativeButton(i18N.get("general.no"),
                (dialogInterface, i) -> {
                    // "No" only removes the helper.
                    presenter.removeHelper(helper);
                }).cancelListener(cancelListener).dismissListener(dismissListener).build();
    }

    @Override
    public void hideDriversNotFoundLayout() {
        driversNotFound.setVisibility(View.GONE);
    }

    @Override
    public void deleteHelperAndRefreshScreen(Helper helper) {
        // Deletion goes through the matching chip. If the helper has no chip, nothing is deleted.
        HelperChip chip = helperChipAdapter.find(helper);
        if (chip != null) {
            helperService.deleteHelper(chip.getHelper());
            helperChipAdapter.remove(chip);
            // Removing the last chip triggers a full reload, which also shows the "without
            // helpers" text.
            if (helperChipAdapter.isEmpty()) {
                refreshHelperChipAdapter();
            }
        }
    }

    @Override
    public void openQrCodeScan() {
        qrCodeUtil.openQRCodeScan(this);
    }

    @Override
    public void handleQrCodeResponse() {
        // Expanding the item before setting the query makes the scanned text visible and starts a
        // search. Clearing qrCodeFilter keeps a later resume from repeating it.
        if (!StringUtil.isEmpty(qrCodeFilter)) {
            searchView.setIconified(false);
            searchMenuItem.expandActionView();
            searchView.setQuery(qrCodeFilter, false);
            qrCodeFilter = null;
            isSearchByQRCode = true;
        }
    }

    @Override
    public boolean closeSearchView() {
        // Returning true lets the menu item finish collapsing.
        hideLoading();
        hideDriversNotFoundLayout();
        refreshHelperChipAdapter();
        addHelperAdapter.clear();
        return true;
    }

    /**
     * Wraps an action so that, when run, all pending requests are first sent with a progress
     * dialog. On success the action runs and then loading is hidden; closing the dialog only hides
     * loading, and errors go to treatException.
     */
    private Runnable waitSendRequestsAction(Runnable runnable) {
        return () -> {
            SendAllRequestsObservable observable = sendAllRequestsObservable.showProgress(this)
                    .cancelOnCloseDialog(() -> {
                        hideLoading();
                    });
            Subscription subscription = observable.subscribe(Void -> {
                        runnable.run();
                        hideLoading();
                    },
                    presenter::treatException);
            compositeSubscription.add(subscription);
        };
    }

    private void enableClicksInAdapters(boolean enabled) {
        addHelperAdapter.setEnableClicks(enabled);
        helperChipAdapter.setEnableClicks(enabled);
    }

    /**
     * Cancelling or dismissing a dialog re-enables the clicks that showLoading disabled.
     */
    private final DialogInterface.OnCancelListener cancelListener = (dialog) -> {
        enableClicksInAdapters(true);
    };

    private final DialogInterface.OnDismissListener dismissListener = (dialog) -> {
        enableClicksInAdapters(true);
    };

    /**
     * Adding and removing follow the same chain: the presenter builds the validation action, it is
     * wrapped to send pending requests first, and the presenter's runRequestAction receives the
     * result.
     */
    final void onAddHelper(Driver driver) {
        Runnable addHelperRunnable = presenter.validateHOSTimeToAddHelper(driver);
        Runnable sendRequestsRunnable = waitSendRequestsAction(addHelperRunnable);
        presenter.runRequestAction(sendRequestsRunnable);
    }

    private void onRemoveHelper(Helper helper) {
        Runnable removeHelperRunnable = presenter.validateHOSTimeToRemoveHelper(helper);
        Runnable sendRequestsRunnable = waitSendRequestsAction(removeHelperRunnable);
        presenter.runRequestAction(sendRequestsRunnable);
    }
}
