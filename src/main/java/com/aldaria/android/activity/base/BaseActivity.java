/*
 * Base screen that the app's activities extend. It wires injected services, logs each lifecycle
 * step, builds the action-bar menu, listens for app broadcasts while the screen is started, and
 * holds route, stop and hours-of-service actions behind surveys. A subclass calls executeAction,
 * which stores the action in lastAction and asks the survey matcher for rules. With no rules it
 * runs the matching hook, such as arriveStopAction; otherwise it opens a survey screen for a
 * result, and onActivityResult replays lastAction when the survey is answered. Receivers exist
 * only between onStart and onStop, and lastAction survives recreation through the saved-instance
 * bundle.
 */
package com.aldaria.android.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.aldaria.android.activity.AlbumActivity;
import com.aldaria.android.activity.ControllerActivity;
import com.aldaria.android.activity.ConversationsActivity;
import com.aldaria.android.activity.DriverActivity;
import com.aldaria.android.activity.HoursOfServiceActivity;
import com.aldaria.android.activity.ServerActivity;
import com.aldaria.android.activity.SurveyActivity;
import com.aldaria.android.activity.SystemStatusActivity;
import com.aldaria.android.activity.WelcomeRouteActivity;
import com.aldaria.android.activity.list.ListI18NLocaleActivity;
import com.aldaria.android.activity.list.SurveyListActivity;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.android.android_service.QueueSyncService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.android.dialog.AldaRiaDialogBuilder;
import com.aldaria.android.dialog.MessageDialog;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.interfaces.BroadcastHandler;
import com.aldaria.android.logger.ActivityLogger;
import com.aldaria.android.menu.MenuBuilder;
import com.aldaria.android.service.StopChangeService;
import com.aldaria.android.util.CameraUtil;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.android.util.ToastManager;
import com.aldaria.android.util.UiUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.aldaria.driver.core.domain.SurveyType;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.presenter.BaseActivityPresenter;
import com.aldaria.driver.core.provider.NotificationProvider;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.service.SurveyService;
import com.aldaria.driver.core.service.UserMessageService;
import com.aldaria.driver.core.survey.matcher.SurveyMatcher;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.NetworkUtil;
import com.aldaria.driver.core.util.StringUtil;
import com.aldaria.driver.core.view.BaseActivityView;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements BaseActivityView so the BaseActivityPresenter built in onCreate can call back into
 * the navigation and dialog methods below. Subclasses customize behavior by overriding the empty
 * hooks and the stop-key and survey getters.
 */
public abstract class BaseActivity extends BaseRoboSherlockFragmentActivity implements
        BaseActivityView {

    /**
     * Every receiver created by registerBroadcastReceiver is added here, and unregisterReceivers
     * drains this list in onStop. A subclass that registers through that method gets the same
     * cleanup.
     */
    protected List<BroadcastReceiver> compositeReceiver = new ArrayList<BroadcastReceiver>();
    /**
     * Rx subscriptions owned by the screen, unsubscribed in onDestroy. cancelSubscriptions
     * replaces the instance because an RxJava CompositeSubscription that has been unsubscribed
     * immediately unsubscribes anything added to it later.
     */
    protected CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Set at the start of every executeAction call, even when a survey then blocks the action, so
     * the action can be retried after the survey. Saved and restored under the "lastAction" bundle
     * key.
     */
    protected Action lastAction;
    @Inject
    public Logger logger;
    @Inject
    protected I18N i18N;
    @Inject
    protected SurveyMatcher surveyMatcher;
    @Inject
    protected SurveyService surveyService;
    @Inject
    protected Preferences preferences;
    @Inject
    protected ToastManager toastManager;
    @Inject
    protected StopService stopService;
    @Inject
    protected StopChangeService stopChangeService;
    @Inject
    protected DriverService driverService;
    @Inject
    protected MenuBuilder menuBuilder;
    @Inject
    protected DialogUtil dialogUtil;
    @Inject
    protected DateUtil dateUtil;
    @Inject
    protected CameraUtil cameraUtil;
    /**
     * Starts as an injected dialog but is replaced in onMessageReceived whenever a message arrives
     * from a different sender than the one it shows.
     */
    @Inject
    protected MessageDialog currentMessageDialog;
    @Inject
    protected UiUtil uiUtil;
    @Inject
    protected HoursOfServiceService hoursOfServiceService;
    @Inject
    protected UserMessageService userMessageService;
    @Inject
    protected AldaRiaDialogBuilder dialogBuilder;
    @Inject
    protected NetworkUtil networkUtil;
    @Inject
    protected NotificationProvider notificationProvider;
    @Inject
    ActivityLogger activityLogger;
    /**
     * Created in onCreate. The delegating methods such as getMessageElapsedTime and the route
     * broadcast handlers need it, so they must not run before onCreate.
     */
    private BaseActivityPresenter baseActivityPresenter;
    /**
     * The lunch, break and route-deleted dialogs are kept in fields so releaseResources can
     * dismiss them when the screen stops, and so broadcastMessage can dismiss an older lunch or
     * break dialog before showing a new one.
     */
    private AlertDialog alertDialogLunch;
    private AlertDialog alertDialogBreak;
    private AlertDialog routeDeletedDialog;
    /**
     * Both listeners are handed to dialogUtil.showPasswordDialog by onMenuOptionSelected. When
     * DialogUtil invokes them, they open the server or language screen.
     */
    private final DialogUtil.OnPasswordValidListener onSelectServer = () -> openServerConfiguration();
    private final DialogUtil.OnPasswordValidListener onSelectLanguage = () -> startLanguageActivity();
    /**
     * Captured in setTheme and passed to menuBuilder.build. It stays 0 if setTheme is never called
     * on this instance.
     */
    private int themeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first. The injected activityLogger is used right after it, and the
        // restore, presenter and intent steps follow.
        super.onCreate(savedInstanceState);
        activityLogger.created(getLocalClassName());

        // Restoring lastAction lets a survey result that arrives after the activity was recreated
        // still replay the pending action.
        if (savedInstanceState != null) {
            lastAction = (Action) savedInstanceState.getSerializable("lastAction");
        }
        // The presenter gets this activity as its view, and inject then fills its @Inject members
        // from the same RoboGuice injector.
        baseActivityPresenter = new BaseActivityPresenter(this);
        inject(baseActivityPresenter);

        // extractParamsFromIntent and setListeners are subclass hooks. handleExtras runs last, so
        // a dialog requested through the showAlertDialog extra is built only after the screen is
        // set up.
        adjustSoftInputMode();
        extractParamsFromIntent();
        setListeners();
        handleExtras(getIntent());
    }

    @Override
    public void onStart() {
        activityLogger.started(getLocalClassName());
        super.onStart();
        // Registration here pairs with unregisterReceivers in onStop. The list is empty again by
        // the next onStart, so receivers are not registered twice.
        registerReceivers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Action is a switch-able enum and therefore serializable. A null lastAction is stored as
        // null.
        outState.putSerializable("lastAction", lastAction);
    }

    @Override
    protected void onResume() {
        activityLogger.resumed(getLocalClassName());
        super.onResume();
        // Forces onCreateOptionsMenu to run again on every resume, so a duty-state change is
        // reflected in the rebuilt menu.
        invalidateOptionsMenu();
        fillResources();
    }

    @Override
    protected void onPostResume() {
        activityLogger.postResumed(getLocalClassName());
        super.onPostResume();
        // Runs after resume completes. It checks the intent that started the screen, so a
        // route-deleted notice is considered on every resume of that same intent.
        validateRouteDeleted();
    }

    @Override
    protected void onPause() {
        activityLogger.paused(getLocalClassName());
        super.onPause();
    }

    @Override
    protected void onStop() {
        activityLogger.stopped(getLocalClassName());
        super.onStop();
        // Receivers are removed before dialogs are dismissed. No broadcast can recreate a lunch or
        // break dialog while the screen is stopped.
        unregisterReceivers();
        releaseResources();
    }

    @Override
    protected void onDestroy() {
        activityLogger.destroyed(getLocalClassName());
        // Open dialogs and Rx work are cancelled before super.onDestroy, so no callback reaches a
        // destroyed screen through them.
        dialogUtil.cancelAll(this);
        cancelSubscription(compositeSubscription);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        activityLogger.restarted(getLocalClassName());
        super.onRestart();
    }

    /**
     * The menu is cleared first so repeated calls after invalidateOptionsMenu do not duplicate
     * items. The default onPrepareToBuildMenu returns false, which leaves the menu hidden.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.clear();
        return onPrepareToBuildMenu(menu);
    }

    /**
     * ActionBar handler when an item of the menu is selected.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // An id that menuBuilder does not map returns false, so the framework can keep dispatching
        // the item. A mapped id is handled here and consumed.
        UIAction uiAction = menuBuilder.getAction(item.getItemId());
        if (uiAction == null) {
            return false;
        } else {
            delayMenuActivation(item);
            onMenuOptionSelected(uiAction);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // survey finished: retry the pending action
        if (requestCode == RequestCode.SURVEY
                && resultCode == ResultCode.SURVEY_ANSWERED) {
            // Replays the stored action through executeAction, which queries surveys again. The
            // hook runs only if no survey rule still applies. Other request codes, such as
            // I18N_LIST, get no handling here.
            executeAction(lastAction);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search and menu hardware keys are consumed and do nothing. Every other key goes to the
        // superclass.
        if (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void navigateToDriverActivity(String alertDialogAndMessage) {
        Intent intent = new Intent(this, DriverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showAlertDialog", alertDialogAndMessage);
        startActivity(intent);
    }

    @Override
    public void navigateToHOSActivity(String alertDialogAndMessage) {
        Intent intent = new Intent(this, HoursOfServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showAlertDialog", alertDialogAndMessage);
        startActivity(intent);
    }

    @Override
    public void navigateToRouteSummaryActivity(String alertDialogAndMessage) {
        Intent intent = new Intent(this, WelcomeRouteActivity.class);
        intent.putExtra("showAlertDialog", alertDialogAndMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void showAlertDialogWithMessage(String messageKey) {
        // Builds an alert from the given message whose positive button has an empty listener and
        // only closes it. handleExtras uses this for the showAlertDialog extra.
        dialogBuilder.alert()
                .context(this)
                .message(messageKey)
                .emptyPositiveButtonListener()
                .build();
    }

    @Override
    public void showErrorDialogElapsedTime(String messageKey) {
        // Builds the same single-button alert as showAlertDialogWithMessage, used for elapsed-time
        // errors.
        dialogBuilder.alert()
                .context(this)
                .message(messageKey)
                .emptyPositiveButtonListener()
                .build();
    }

    /**
     * Called from onCreate before setListeners. Subclasses that still override it can read intent
     * parameters there.
     */
    @Deprecated
    protected void extractParamsFromIntent() {
        // do nothing
    }

    @Override
    public void setTheme(int resid) {
        // Keeps the theme id for buildMenu before applying it through the superclass.
        this.themeID = resid;
        super.setTheme(resid);
    }

    /**
     * Removes the stored download URL and both file-length values, so a later download does not
     * resume from old progress data.
     */
    protected void deleteDownloadVersionsInfo() {
        preferences.remove(SharedPreferenceKey.CURRENT_URL.getValue());
        preferences.remove(SharedPreferenceKey.REAL_FILE_LENGTH.getValue());
        preferences.remove(SharedPreferenceKey.CURRENT_FILE_LENGTH.getValue());
    }

    /**
     * Method that must be implemented in a subclass in order to set a listeners in the objects
     * defined in the class.
     */
    protected void setListeners() {
        // do nothing
    }

    /**
     * Method that must be implemented in a subclass in order to fill a TextView, EditText or other
     * view with a resource External by example: - Coment of a notification , Preferences value,
     * etc.
     */
    protected void fillResources() {
        // do nothing
    }

    /**
     * Subclasses override this to fill the menu, usually through buildMenu. Its return value
     * becomes the return of onCreateOptionsMenu.
     */
    protected boolean onPrepareToBuildMenu(Menu menu) {
        return false;
    }

    /**
     * Maps duty state to a menu state, for example ON_DUTY when hoursOfServiceService reports on
     * duty. Subclasses can pass it to buildMenu.
     */
    protected UIState getUIState() {
        return onDuty() ? UIState.ON_DUTY : UIState.OFF_DUTY;
    }

    /**
     * menuBuilder builds the items for the target view and state with the saved theme id, leaving
     * out whatever getUiActionExclusionList returns.
     */
    protected boolean buildMenu(Menu menu, UIKey targetView, UIState stateView) {
        return menuBuilder
                .build(menu, targetView, stateView, themeID, getUiActionExclusionList());
    }

    /**
     * By default nothing is excluded. Subclasses return the actions to hide on their screen.
     */
    protected List<UIAction> getUiActionExclusionList() {
        return Collections.emptyList();
    }

    /**
     * Server and language settings sit behind the password dialog. Hours of service, system status
     * and messages open directly. Any other action does nothing here, so subclasses that override
     * this to handle more actions should call super for these.
     */
    protected void onMenuOptionSelected(final UIAction uiAction) {
        switch (uiAction) {
            case SERVER_CONFIGURATION:
                dialogUtil.showPasswordDialog(this, onSelectServer);
                break;
            case HOURS_OF_SERVICE:
                openHoursOfServiceView();
                break;
            case SYSTEM_STATUS:
                openSystemStatusView();
                break;
            case LANGUAGE_CONFIGURATION:
                dialogUtil.showPasswordDialog(this, onSelectLanguage);
                break;
            case MESSAGES:
                showLatestMessages();
                break;
            default:
                break;
        }
    }

    /**
     * Disables the item, then re-enables it after 1000 ms on the main thread. A second tap within
     * that second is ignored, which stops the same action from opening twice.
     */
    public void delayMenuActivation(final MenuItem item) {
        // disable the menuItem for 1 second
        item.setEnabled(false);
        Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.postDelayed(() -> item.setEnabled(true), 1000);
    }

    /**
     * Reached through onSelectServer once the password dialog accepts.
     */
    protected void openServerConfiguration() {
        startActivity(new Intent(this, ServerActivity.class));
    }

    private void openHoursOfServiceView() {
        startActivity(new Intent(this, HoursOfServiceActivity.class));
    }

    protected boolean onDuty() {
        return hoursOfServiceService.isOnDuty();
    }

    protected void openSystemStatusView() {
        Intent intent = new Intent(this, SystemStatusActivity.class);
        startActivity(intent);
    }


    /**
     * Started for result with I18N_LIST, but the base onActivityResult handles only SURVEY
     * results.
     */
    final void startLanguageActivity() {
        Intent intent = new Intent(this, ListI18NLocaleActivity.class);
        startActivityForResult(intent, RequestCode.I18N_LIST);
    }

    private void showLatestMessages() {
        Intent intent = new Intent(this, ConversationsActivity.class);
        startActivity(intent);
    }

    /**
     * The album screen opens only when cameraUtil reports a back camera. Otherwise a long toast
     * shows the translated "photo.unavailable" text.
     */
    protected void catchPhoto() {
        if (this.cameraUtil.hasBackCamera()) {
            Intent intent = new Intent(this, AlbumActivity.class);
            startActivity(intent);
        } else {
            toastManager.showLong(i18N.get("photo.unavailable"));
        }
    }

    /**
     * Dismisses the previous dialog of the same kind before a new one is built. The flag
     * "hoursRemainingLunchFlag" selects the lunch dialog, and any other flag is treated as break.
     */
    private void broadcastMessage(Context context, String message, String hoursRemaining) {
        if (hoursRemaining.equals("hoursRemainingLunchFlag")) {
            dialogUtil.safeDismissDialog((Activity) context, alertDialogLunch);
        } else {
            dialogUtil.safeDismissDialog((Activity) context, alertDialogBreak);
        }
        hoursRemainingDialog(context, message, hoursRemaining);
    }

    /**
     * Thin delegations to the presenter, which holds the hours-of-service timing rules. The finish
     * checks can throw MonetException to the caller.
     */
    protected String getMessageElapsedTime() {
        return baseActivityPresenter.getMessageElapsedTime();
    }

    protected boolean shouldStartHOSEvent() {
        return baseActivityPresenter.validateTimeForStartHOSEvent();
    }

    protected boolean shouldFinishHoursOfServiceBreakEvent() throws MonetException {
        return baseActivityPresenter.validateTimeForFinishHoursOfServiceBreakEvent();
    }

    protected boolean shouldFinishHoursOfServiceLunchEvent() throws MonetException {
        return baseActivityPresenter.validateTimeForFinishHoursOfServiceLunchEvent();
    }

    /**
     * Hook that most stop receivers call with this screen's stop key, whether or not the broadcast
     * concerned that stop.
     */
    protected void onStopChanged(final String stopKey) {
    }

    /**
     * Ignores messages the current user sent and messages arriving while the screen is finishing.
     * If the open dialog is for the same sender, it is refreshed and its input cleared, then shown
     * if hidden. Otherwise a new injected MessageDialog replaces it.
     */
    protected void onMessageReceived(UserMessage userMessage) {
        if (!userMessageService.isMessageFromCurrentUser(userMessage) && !isFinishing()) {
            if (currentMessageDialog != null
                    && userMessageService.isMessageFromSameSender(userMessage, currentMessageDialog.getUserMessage())) {
                currentMessageDialog.setUserMessage(userMessage);
                currentMessageDialog.updateViewContent();
                currentMessageDialog.clearMessageField();
                if (!currentMessageDialog.isShowing()) {
                    currentMessageDialog.show();
                }
            } else {
                currentMessageDialog = new MessageDialog(this);
                inject(currentMessageDialog);
                currentMessageDialog.setUserMessage(userMessage);
                currentMessageDialog.show();
            }
        }
    }

    /**
     * A null key makes the stop receivers skip their per-stop service calls, except ARRIVE_STOP,
     * which acts only when this key is empty.
     */
    protected String getStopKey() {
        return null;
    }

    /**
     * The ROUTE_DELETED extra defaults to false, so a screen started without it never shows the
     * notice.
     */
    private void validateRouteDeleted() {
        if (getIntent().getBooleanExtra(BundleHelper.ROUTE_DELETED.getValue(), false)) {
            showRouteDeletedDialog();
        }
    }

    private void showRouteDeletedDialog() {
        // The dialog is created only once per instance. Later resumes reuse the stored dialog
        // until releaseResources dismisses it.
        if (routeDeletedDialog == null) {
            routeDeletedDialog = dialogUtil.getAlertDialogBuilder().alertDialogOneButton(
                    i18N.get("route.entityNotFound"), this, null);
        }
    }

    /**
     * The OK button removes the head of the shared static queue, so the next reminder broadcast
     * shows the next queued message. For example, with hRLunch holding "a" then "b", one broadcast
     * shows "a", OK removes it, and the next broadcast shows "b". Build or show failures are
     * logged, not thrown.
     */
    public void hoursRemainingDialog(Context context, String Message, String hoursRemaining) {
        if (hoursRemaining.equals("hoursRemainingLunchFlag")) {
            try {
                alertDialogLunch = dialogUtil.getAlertDialogBuilder()
                        .alertDialogOneButton(i18N.get("aldaRia.label"), Message,
                                getString(android.R.string.ok), context,
                                (dialog, which) -> {
                                    HoursRemainingUtil.hRLunch.remove(0);
                                });
                alertDialogLunch.show();
            } catch (Exception e) {
                logger.e("", e);
            }
        } else {
            try {
                alertDialogBreak = dialogUtil.getAlertDialogBuilder()
                        .alertDialogOneButton(i18N.get("aldaRia.label"), Message,
                                getString(android.R.string.ok), context,
                                (dialog, which) -> {
                                    HoursRemainingUtil.hRBreak.remove(0);
                                });
                alertDialogBreak.show();
            } catch (Exception e) {
                logger.e("", e);
            }
        }
    }

    /**
     * Called from onStop. Each dismissal goes through dialogUtil.safeDismissDialog with a field
     * that may still be null.
     */
    protected void releaseResources() {
        dialogUtil.safeDismissDialog(this, alertDialogLunch);
        dialogUtil.safeDismissDialog(this, alertDialogBreak);
        dialogUtil.safeDismissDialog(this, routeDeletedDialog);
    }

    protected void inject(Object object) {
        RoboGuice.injectMembers(this, object);
    }

    /**
     * Only the showAlertDialog extra is handled. Its string is passed unchanged to
     * showAlertDialogWithMessage.
     */
    private void handleExtras(final Intent intent) {
        if (intent.hasExtra("showAlertDialog")) {
            showAlertDialogWithMessage(intent.
                    getStringExtra("showAlertDialog"));
        }
    }

    /**
     * Unsubscribes the current work and installs a fresh CompositeSubscription, so a subclass can
     * keep adding subscriptions after a reset.
     */
    protected void cancelSubscriptions() {
        cancelSubscription(compositeSubscription);
        compositeSubscription = new CompositeSubscription();
    }

    /**
     * Does nothing for null or for a subscription that has already been unsubscribed.
     */
    private void cancelSubscription(Subscription susbcription) {
        if (susbcription != null && !susbcription.isUnsubscribed()) {
            susbcription.unsubscribe();
        }
    }

    /**
     * Mirrors onDuty by querying hoursOfServiceService directly instead of through onDuty, so an
     * override of onDuty does not change it.
     */
    protected boolean isOffDuty() {
        return !hoursOfServiceService.isOnDuty();
    }

    /**
     * CLEAR_TOP returns to the existing controller screen by finishing the screens above it.
     */
    protected void goToControllerActivity() {
        Intent intent = new Intent(this, ControllerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * lastAction is stored before validation, so onActivityResult can replay it. Each case checks
     * surveys of its own type and runs the hook only when none apply. CREATE_ROUTE and START_ROUTE
     * share the ROUTE_START_ROUTE survey type. An Action value without a case throws
     * IllegalStateException.
     */
    public void executeAction(final Action action) {
        lastAction = action;
        switch (action) {
            case ARRIVE_DESTINATION:
                if (validateSurvey(SurveyType.ROUTE_ARRIVE_DESTINATION)) {
                    arriveDestinationAction();
                }
                break;
            case DEPART_ORIGIN:
                if (validateSurvey(SurveyType.ROUTE_DEPART_ORIGIN)) {
                    departOriginAction();
                }
                break;
            case CREATE_ROUTE:
                if (validateSurvey(SurveyType.ROUTE_START_ROUTE)) {
                    createRouteAction();
                }
                break;
            case START_ROUTE:
                if (validateSurvey(SurveyType.ROUTE_START_ROUTE)) {
                    startRouteAction();
                }
                break;
            case COMPLETE_ROUTE:
                if (validateSurvey(SurveyType.ROUTE_COMPLETE_ROUTE)) {
                    completeRouteAction();
                }
                break;
            case ARRIVE_STOP:
                if (validateSurvey(SurveyType.ARRIVE_STOP)) {
                    arriveStopAction();
                }
                break;
            case DEPART_STOP:
                if (validateSurvey(SurveyType.DEPART_STOP)) {
                    departStopAction();
                }
                break;
            case CANCEL_STOP:
                if (validateSurvey(SurveyType.CANCEL)) {
                    cancelStopAction();
                }
                break;
            case REDELIVERY_STOP:
                if (validateSurvey(SurveyType.REDELIVERY)) {
                    redeliveryStopAction();
                }
                break;
            case UNDELIVERABLE_STOP:
                if (validateSurvey(SurveyType.UNDELIVERABLE)) {
                    undeliverableStopAction();
                }
                break;
            case START_SERVICE:
                if (validateSurvey(SurveyType.SERVICE)) {
                    startServiceStopAction();
                }
                break;
            case START_BREAK:
                if (validateSurvey(SurveyType.HOS_START_BREAK)) {
                    startBreakAction();
                }
                break;
            case END_BREAK:
                if (validateSurvey(SurveyType.HOS_END_BREAK)) {
                    endBreakAction();
                }
                break;
            case START_DRIVE:
                if (validateSurvey(SurveyType.HOS_START_DRIVE)) {
                    startDriveAction();
                }
                break;
            case END_DRIVE:
                if (validateSurvey(SurveyType.HOS_END_DRIVE)) {
                    endDriveAction();
                }
                break;
            case START_LUNCH:
                if (validateSurvey(SurveyType.HOS_START_LUNCH)) {
                    startLunchAction();
                }
                break;
            case END_LUNCH:
                if (validateSurvey(SurveyType.HOS_END_LUNCH)) {
                    endLunchAction();
                }
                break;
            case START_DUTY:
                // START_DUTY matches surveys with getSurveysOnDuty, which takes no object to
                // match. Its hook may throw MonetException, which is shown in an error dialog
                // instead of propagating.
                if (validateSurveyOnDuty(SurveyType.HOS_ON_DUTY)) {
                    try {
                        startDutyAction();
                    } catch (MonetException e) {
                        dialogUtil.getErrorDialogBuilder().show(this, e);
                    }
                }
                break;
            case END_DUTY:
                if (validateSurvey(SurveyType.HOS_OFF_DUTY)) {
                    endDutyAction();
                }
                break;
            default:
                throw new IllegalStateException();
        }
    }


    /**
     * Gets on-duty survey rules for the history id and applies the same start-or-continue logic as
     * the other actions.
     */
    private boolean validateSurveyOnDuty(SurveyType surveyType) {
        List<SurveyApplyRule> surveyApplyRules =
                this.surveyMatcher.getSurveysOnDuty(surveyType, getSurveyObjectIdToHistory());
        return validateSurveyApplyRules(surveyApplyRules);
    }

    /**
     * Returns true only when the list is empty. One rule opens SurveyActivity with that rule's id.
     * Several rules open SurveyListActivity with all their ids. For example, three rules open the
     * list screen and return false, so the hook waits until SURVEY_ANSWERED triggers a replay.
     */
    private boolean validateSurveyApplyRules(List<SurveyApplyRule> surveyApplyRules) {
        boolean canContinue = true;
        if (!surveyApplyRules.isEmpty()) {
            if (surveyApplyRules.size() > 1) {
                Intent intent = new Intent(this, SurveyListActivity.class);
                intent.putExtra(BundleHelper.SURVEY_IDS.getValue(),
                        surveyService.getSurveyApplyRulesIds(surveyApplyRules));
                putObjectIdToHistoric(intent);
                putSurveyStopId(intent);
                startActivityForResult(intent, RequestCode.SURVEY);
            } else {
                SurveyApplyRule surveyApplyRule = surveyApplyRules.get(0);
                Intent intent = new Intent(this, SurveyActivity.class);
                intent.putExtra(BundleHelper.SURVEY_APPLY_RULE_ID.getValue(),
                        surveyApplyRule.getId());
                putObjectIdToHistoric(intent);
                putSurveyStopId(intent);
                startActivityForResult(intent, RequestCode.SURVEY);
            }
            canContinue = false;
        }
        return canContinue;
    }

    /**
     * Matches surveys against the subclass's object, the survey type and the history id. Both
     * getters return null unless a subclass overrides them.
     */
    private boolean validateSurvey(SurveyType surveyType) {
        List<SurveyApplyRule> surveyApplyRules =
                this.surveyMatcher
                        .getSurveys(getSurveyObjectToMatch(), surveyType, getSurveyObjectIdToHistory());
        return validateSurveyApplyRules(surveyApplyRules);
    }

    /**
     * The stop id extra is added only when the subclass supplies one, so survey screens see the
     * extra as missing rather than null.
     */
    private void putSurveyStopId(Intent intent) {
        if (getStopIdOfSurvey() != null) {
            intent.putExtra(BundleHelper.SURVEY_STOP_ID.getValue(), getStopIdOfSurvey());
        }
    }

    /**
     * The history id extra follows the same rule: it is added only when non-null.
     */
    private void putObjectIdToHistoric(Intent intent) {
        if (getSurveyObjectIdToHistory() != null) {
            intent.putExtra(BundleHelper.SURVEY_HISTORIC_ID.getValue(),
                    getSurveyObjectIdToHistory());
        }
    }


    /**
     * Subclasses override these to tie surveys to their current object, history record and stop.
     * With the defaults, matching gets nulls.
     */
    protected Object getSurveyObjectToMatch() {
        return null;
    }

    protected Integer getSurveyObjectIdToHistory() {
        return null;
    }

    protected Integer getStopIdOfSurvey() {
        return null;
    }

    /**
     * The action hooks below are empty. executeAction calls one only after no survey applies, so
     * subclasses override the ones their screen offers.
     */
    protected void endDutyAction() {
        // nothing
    }

    protected void startDutyAction() throws MonetException {
        // nothing
    }

    protected void startServiceStopAction() {
        // nothing
    }

    protected void endLunchAction() {
        // nothing
    }

    protected void startLunchAction() {
        // nothing
    }

    protected void endDriveAction() {
        // nothing
    }

    protected void startDriveAction() {
        // nothing
    }

    protected void endBreakAction() {
        // nothing
    }

    protected void startBreakAction() {
        // nothing
    }

    protected void undeliverableStopAction() {
        // nothing
    }

    protected void cancelStopAction() {
        // nothing
    }

    protected void departStopAction() {
        // nothing
    }

    protected void arriveStopAction() {
        // nothing
    }

    protected void redeliveryStopAction() {
        // nothing
    }

    protected void completeRouteAction() {
        // nothing
    }

    protected void createRouteAction() {// nothing
    }

    protected void startRouteAction() {
        // nothing
    }

    protected void departOriginAction() {
        // nothing
    }

    protected void arriveDestinationAction() {
        // nothing
    }

    /**
     * Called by the ETA_STOP_CHANGED receiver. It is empty by default.
     */
    protected void onEtaStopChange() {
        // nothing
    }

    private void adjustSoftInputMode() {
        // boolean resource telling whether this is a large-screen device
        boolean isLargeScreenDevice = getResources().getBoolean(2131165188);
        if (isLargeScreenDevice) {
            //activity should adjust itself when the keyboard is shown
            getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            //activity should pan the content when the keyboard is shown
            getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Sends the QUEUE_SYNC broadcast. The QUEUE_SYNC receiver in registerReceivers responds by
     * starting QueueSyncService.
     */
    protected void syncRequests() {
        Intent intent = new Intent("com.aldaria.android.QUEUE_SYNC");
        sendBroadcast(intent);
    }

    /**
     * Registers every app broadcast this screen reacts to while started. Stop broadcasts compare
     * the STOP_KEY extra with getStopKey before calling stopChangeService. Route broadcasts go to
     * the presenter.
     */
    private void registerReceivers() {
        registerBroadcastReceiver("com.aldaria.android.ADD_STOP",
                (context, intent) -> {
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    // The service is told only when this screen has a stop key equal to the
                    // broadcast key. onStopChanged still runs for every added stop.
                    if (!StringUtil.isEmpty(getStopKey()) && getStopKey().equals(stopKey)) {
                        stopChangeService.onStopAdded(getStopKey());
                    }
                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("com.aldaria.android.ARRIVE_STOP",
                (context, intent) -> {
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    // Unlike the other stop events, this passes the broadcast key to the service,
                    // and only when this screen has no stop key of its own.
                    if (StringUtil.isEmpty(getStopKey())) {
                        stopChangeService.onStopArrived(stopKey);
                    }
                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("com.aldaria.android.DEPART_STOP",
                (context, intent) -> {
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    if (!StringUtil.isEmpty(getStopKey()) && getStopKey().equals(stopKey)) {
                        stopChangeService.onStopDeparted(getStopKey());
                    }
                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("com.aldaria.android.CANCEL_STOP",
                (context, intent) -> {
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    if (!StringUtil.isEmpty(getStopKey()) && getStopKey().equals(stopKey)) {
                        stopChangeService.onStopCancelled(getStopKey());
                    }

                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("com.aldaria.android.RETURN_STOP",
                (context, intent) -> {
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    if (!StringUtil.isEmpty(getStopKey()) && getStopKey().equals(stopKey)) {
                            /* Call the method when the stop is returned and the stop key is the
                            same */
                        stopChangeService.onStopReturned(getStopKey());
                    }
                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("com.aldaria.android.REMOVE_STOP",
                (context, intent) -> {
                    // The only stop receiver that does not call onStopChanged afterward.
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    if (!StringUtil.isEmpty(getStopKey()) && getStopKey().equals(stopKey)) {
                        stopChangeService.onStopRemoved(getStopKey());
                    }
                });

        registerBroadcastReceiver("com.aldaria.android.REDELIVERY_STOP",
                (context, intent) -> {
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    if (!StringUtil.isEmpty(getStopKey()) && getStopKey().equals(stopKey)) {
                        stopChangeService.onStopRedelivered(getStopKey());
                    }
                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("com.aldaria.android.CLONED_STOP",
                (context, intent) -> {
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    if (!StringUtil.isEmpty(getStopKey()) && getStopKey().equals(stopKey)) {
                        stopChangeService.onStopCloned(getStopKey());
                    }
                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("com.aldaria.android.COMPLETE_STOP",
                (context, intent) -> {
                    String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
                    if (!StringUtil.isEmpty(getStopKey()) && getStopKey().equals(stopKey)) {
                        stopChangeService.onStopCompleted(getStopKey());
                    }
                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("com.aldaria.android.ROUTE_PROJECTED_UPDATE",
                (context, intent) -> {
                    // Reorder events carry no stop key. The service is always told, and the screen
                    // is refreshed with its own key.
                    stopChangeService.onStopsReordered();
                    onStopChanged(getStopKey());
                });

        registerBroadcastReceiver("textMessageReceived",
                (context, intent) -> {
                    try {
                        // Only a logged-in driver gets the message parsed from JSON and shown.
                        // Otherwise the chat service is stopped. A MonetException during these
                        // steps is logged instead of thrown.
                        if (driverService.isCurrentDriverLogged()) {
                            String userMessageJSON = intent
                                    .getStringExtra(BundleHelper.TEXT_MESSAGE.getValue());
                            UserMessage userMessage = SerializerUtil
                                    .fromToObject(userMessageJSON, UserMessage.class);
                            onMessageReceived(userMessage);
                        } else {
                            ChatService.stop(getApplicationContext());
                        }
                    } catch (MonetException e) {
                        logger.e("Error receiving message broadcast", e);
                    }
                });

        registerBroadcastReceiver("com.aldaria.android.START_ROUTE",
                (context, intent) -> baseActivityPresenter.handleStartedRoute());

        registerBroadcastReceiver("com.aldaria.android.ARRIVE_ROUTE",
                (context, intent) -> baseActivityPresenter.handleArrivedRoute());

        registerBroadcastReceiver("com.aldaria.android.DEPART_ROUTE",
                (context, intent) -> baseActivityPresenter.handleDepartedRoute());

        registerBroadcastReceiver("com.aldaria.android.COMPLETE_ROUTE",
                (context, intent) -> {
                    // Route completion and route removal also clear every notification after the
                    // presenter has handled the event.
                    baseActivityPresenter.handleCompletedRoute();
                    notificationProvider.cancelAll();
                });

        registerBroadcastReceiver("com.aldaria.android.ETA_STOP_CHANGED",
                (context, intent) -> onEtaStopChange());

        registerBroadcastReceiver("com.aldaria.android.REMOVE_ROUTE",
                (context, intent) -> {
                    baseActivityPresenter.handleRemovedRoute();
                    notificationProvider.cancelAll();
                });

        registerBroadcastReceiver("com.aldaria.android.LOGOUT_USER",
                (context, intent) -> baseActivityPresenter.handleLogoutUser());

        registerBroadcastReceiver("hoursRemainingLunch",
                (context, intent) -> {
                    // Reads the head of the shared lunch queue without removing it. Only the
                    // dialog's OK button removes it, so a repeat broadcast before OK shows the
                    // same message again.
                    if ((HoursRemainingUtil.hRLunch != null)
                            && (HoursRemainingUtil.hRLunch.size() > 0)) {
                        String message = HoursRemainingUtil.hRLunch.get(0);
                        broadcastMessage(context, message, "hoursRemainingLunchFlag");
                    }
                });

        registerBroadcastReceiver("hoursRemainingBreak",
                (context, intent) -> {
                    // Same pattern as the lunch receiver, using the break queue and the break
                    // flag.
                    if ((HoursRemainingUtil.hRBreak != null) && (HoursRemainingUtil.hRBreak.size() > 0)) {
                        String message = HoursRemainingUtil.hRBreak.get(0);
                        broadcastMessage(context, message, "hoursRemainingBreakFlag");
                    }
                });

        registerBroadcastReceiver("com.aldaria.android.QUEUE_SYNC",
                (context, intent) -> {
                    // Starts the sync service from the broadcast's context for every QUEUE_SYNC
                    // broadcast while this screen is started.
                    QueueSyncService.start(context);
                });
    }

    /**
     * Each call creates a new receiver for one action and records it for unregisterReceivers.
     * Registering the same action twice therefore delivers each broadcast twice.
     */
    protected void registerBroadcastReceiver(String action, BroadcastHandler broadcastHandler) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastHandler.run(context, intent);
            }
        };

        // From Android 13 (Tiramisu), a receiver registered at runtime must state whether it is
        // exported. Here it is not exported, so only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        compositeReceiver.add(broadcastReceiver);
    }

    private void unregisterReceivers() {
        // Removes each receiver from the list before unregistering it, so the loop ends with the
        // list empty and ready for the next onStart.
        while (compositeReceiver.size() > 0) {
            BroadcastReceiver broadcastReceiver = compositeReceiver.get(0);
            compositeReceiver.remove(broadcastReceiver);
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Checks whether this activity was started by ControllerActivity.
     */
    protected boolean wasCalledFromControllerActivity() {
        // getCallingActivity is non-null only when this screen was started for a result. A plain
        // startActivity from ControllerActivity therefore yields false.
        boolean calledFromControllerActivity = false;
        ComponentName componentName = getCallingActivity();
        if (componentName != null) {
            if (componentName.getClassName().equals(ControllerActivity.class.getName())) {
                calledFromControllerActivity = true;
            }
        }
        return calledFromControllerActivity;
    }
}
