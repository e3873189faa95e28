/*
 * Runs a checkpoint screen that shows either tabs of detail pages (line items and boxes, or
 * orders) or a search result list, and switches between them as the search box changes. Typed text
 * is debounced through a main-thread handler, while a submitted query or a QR scan searches at
 * once. Searches run in background tasks. Their results are either listed, or, when a submit or
 * scan yields exactly one result, checked against the query and acted on directly. Ending goes
 * through the subclass's validateCheckpointEnd, which can call generateCheckpointErrorMessage;
 * confirming that dialog ends the checkpoint and finishes the activity.
 */
package com.aldaria.android.checkpoint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.android.task.RoboAsyncTaskCallback;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.android.util.ToastManager;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.CheckpointService;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.LineItemQuantityService;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_checkpoint)
public abstract class CheckpointGenericActivity extends RoboSherlockFragmentActivity {


    /**
     * Milliseconds that the tapped button of the end-checkpoint warning stays disabled after it is
     * pressed.
     */
    private static final int BUTTON_ACTIVATION_DELAY = 1000;
    @Inject
    CheckpointBoxFragment boxFragment;
    @Inject
    CheckpointLineItemFragment lineItemFragment;
    @Inject
    CheckpointService checkpointService;
    @Inject
    FragmentManager fragmentManager;
    @Inject
    ConfigurationService configurationService;
    @Inject
    DialogUtil dialogUtil;
    @Inject
    I18N i18N;
    @Inject
    QrCodeUtil qrCodeUtil;
    @Inject
    ToastManager toastManager;
    @Inject
    LineItemQuantityService lineItemQuantityService;
    @Inject
    OrderService orderService;
    @Inject
    CheckpointOrderFragment orderFragment;
    @InjectView(R.id.pager)
    private ViewPager viewPager;
    @InjectView(R.id.progress_view)
    private ProgressBar progressBar;
    @InjectView(R.id.search_list)
    private ListView searchResultList;
    /**
     * Read once in onCreate; its detail level decides the tab count, the tab titles, the detail
     * fragment and which fragments updateSearchAdapter reloads.
     */
    private Configuration configuration;
    private CheckpointFragmentPagerAdapter pagerAdapter;
    /**
     * Overwritten by setFragmentCount in onCreate before the pager adapter is created, so the
     * pager and prepareTabs see the configured count, not 3.
     */
    private int totalFragments = 3;
    private ActionBar actionBar;
    private SearchView searchView;
    private CheckpointAdapter searchAdapter;
    /**
     * A result whose default action is held back until the next onResume and then run once.
     */
    private ViewDefinition searchViewDefinition;
    /**
     * Created lazily on the first non-empty text change; it exists only to debounce typing.
     */
    private Handler mainThreadHandler;
    /**
     * A single reusable runnable: each text change removes its pending post before reposting it,
     * so only the latest text is searched.
     */
    private ApplySearchRunnable applySearchRunnable;
    /**
     * The last started tasks are kept so that cancelSearchTasks can stop them before a new search
     * starts or when the screen returns to tabs.
     */
    private CheckpointOrderSearchTask checkpointOrderSearchTask;
    private LineItemSearchTask lineItemSearchTask;
    /**
     * Expansion is always allowed; collapsing the search view returns to tab mode, which also
     * stops any running search.
     */
    private final MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            toggleTabMode();
            return true;
        }
    };
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The pending debounced search is dropped so a submitted query does not run twice; a
            // submit passes true so that a single match is acted on.
            if (!StringUtil.isEmpty(query)) {
                if (mainThreadHandler != null) {
                    mainThreadHandler.removeCallbacks(applySearchRunnable);
                }
                applySearch(query, true);
            } else {
                handleEmptySearch();
            }
            return true;    //Intercept query listener
        }


        @Override
        public boolean onQueryTextChange(String newText) {
            // Debounce: typing "AB" and then "ABC" within 750 ms removes the first post, so only
            // "ABC" is searched, 750 ms after the last key. Search mode and its progress bar show
            // at once.
            if (!StringUtil.isEmpty(newText)) {
                toggleSearchMode();
                if (mainThreadHandler == null) {
                    mainThreadHandler = new Handler(Looper.getMainLooper());
                }
                if (applySearchRunnable != null) {
                    mainThreadHandler.removeCallbacks(applySearchRunnable);
                } else {
                    applySearchRunnable = new ApplySearchRunnable();
                }
                applySearchRunnable.setSearch(newText);
                mainThreadHandler.postDelayed(applySearchRunnable, 750);
            } else {
                // Clearing the text drops the pending search and goes back to the tabs.
                if (mainThreadHandler != null) {
                    mainThreadHandler.removeCallbacks(applySearchRunnable);
                }
                cancelSearchTasks();
                toggleTabMode();
            }
            return true;
        }
    };
    private AdapterView.OnItemClickListener searchClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped result runs its own default action; when its dialog closes, onDismiss
            // reruns the query and reloads the fragments.
            ViewDefinition viewDefinition = searchAdapter.getItem(position);
            viewDefinition.performDefaultActionClick(getSupportFragmentManager(), onDismiss);
        }
    };
    private final ViewDefinition.OnDialogDismiss onDismiss = () -> updateSearchAdapter();
    /**
     * The pager and the tabs are kept in sync both ways: swiping selects the tab, and selecting a
     * tab moves the pager.
     */
    private final ViewPager.SimpleOnPageChangeListener simpleOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            actionBar.setSelectedNavigationItem(position);
        }
    };
    private final ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    };
    private final QrCodeUtil.QrCodeResponseListener qrCodeResponseListener = new QrCodeUtil.QrCodeResponseListener() {
        @Override
        public void onResult(String qrCode) {
            // A scanned code is searched like a submitted query, so a single match is acted on
            // directly. The structured-data callback does nothing here.
            applySearch(qrCode, true);
        }

        @Override
        public void onResult(QrCodeData qrCodeData) {
        }

    };
    /**
     * Confirming the pending-quantity dialog ends the checkpoint as unsuccessful.
     */
    private final CheckpointPendingQuantityDialog.OnEndCheckpoint onEndCheckpoint = () -> endCheckpoint(false);

    private DialogInterface.OnClickListener onClickFinishCheckpointWithError = (dialog, which) -> {
        // Only AlertDialog buttons are handled. The pressed button is disabled for
        // BUTTON_ACTIVATION_DELAY ms and then re-enabled, and the checkpoint is ended as
        // unsuccessful.
        if (dialog instanceof AlertDialog) {
            AlertDialog callingDialog = (AlertDialog) dialog;
            final View callingView = callingDialog.getButton(which);
            if (callingView != null) {
                callingView.setEnabled(false);
                callingView.postDelayed(() -> callingView.setEnabled(true), BUTTON_ACTIVATION_DELAY);
            }
            endCheckpoint(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: configuration must be loaded before setFragmentCount, the count must
        // be set before prepareTabs calls getCount, and actionBar must be fetched before
        // toggleTabMode sets its navigation mode.
        configuration = configurationService.getConfiguration();
        setFragmentCount();
        pagerAdapter = new CheckpointFragmentPagerAdapter(fragmentManager);
        actionBar = getSupportActionBar();
        toggleTabMode();
        actionBar.setTitle(i18N.get("checkpoint.title"));


        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(simpleOnPageChangeListener);
        // Runs after the adapter is attached, so that one tab is created for each pager page.
        prepareTabs();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs a deferred result's default action, for example a dialog, now that the activity is
        // resumed, and clears it so it does not run again.
        if (this.searchViewDefinition != null) {
            searchViewDefinition.performDefaultActionClick(getSupportFragmentManager(), onDismiss);
            this.searchViewDefinition = null;
        }
    }

    private void setFragmentCount() {
        // LINEITEM gives two tabs (line items and boxes), ORDER gives one (orders); any other
        // level gives zero, so there are no tabs and the pager is empty.
        switch (this.configuration.getDetailLevel()) {
            case LINEITEM:
                this.totalFragments = 2;
                break;
            case ORDER:
                this.totalFragments = 1;
                break;
            default:
                this.totalFragments = 0;
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.checkpoint_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setOnActionExpandListener(onActionExpandListener);
        // The search view is wired up here, so it exists only after the options menu is created;
        // clearSearchView and updateSearchAdapter depend on it.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(onQueryTextListener);
        MenuItem endCheckpointMenuItem = menu.findItem(R.id.action_end_checkpoint);
        endCheckpointMenuItem.setTitle(i18N.get("checkpoint.end"));
        return true;
    }

    private void clearSearchView() {
        searchView.setQuery("", false);
    }

    /**
     * Called for an empty submit; it hides the progress bar and shows the not-found message that
     * matches the detail level.
     */
    public void handleEmptySearch() {
        hideProgressBar();
        if (CheckpointUtil.isLineItemDetailLevel()) {
            toastManager.showLong(i18N.get("checkpoint.item.not.found"));
        } else {
            toastManager.showLong(i18N.get("checkpoint.order.not.found"));
        }
    }

    private void cancelSearchTasks() {
        if (checkpointOrderSearchTask != null) {
            checkpointOrderSearchTask.stop();
        }
        if (lineItemSearchTask != null) {
            lineItemSearchTask.stop();
        }
    }

    private void applySearch(String searchResult, boolean proceedIfSingleResult) {
        // Search mode is entered, and any running task stopped, even for a blind checkpoint, which
        // then starts no search.
        toggleSearchMode();
        if (CheckpointUtil.isCheckpointBlind()) {
            return;
        }
        if (CheckpointUtil.isLineItemDetailLevel()) {
            // At most one task runs at a time: any earlier task is stopped before the new one
            // starts. A level that is neither line item nor order throws.
            cancelSearchTasks();
            lineItemSearchTask = new LineItemSearchTask(CheckpointGenericActivity.this, searchResult, proceedIfSingleResult);
            lineItemSearchTask.execute();
        } else if (CheckpointUtil.isOrderLevelDetail()) {
            cancelSearchTasks();
            checkpointOrderSearchTask = new CheckpointOrderSearchTask(this, searchResult, proceedIfSingleResult);
            checkpointOrderSearchTask.execute();
        } else {
            throw new IllegalStateException("Invalid Visibility Level");
        }
    }

    private void hideProgressBar() {
        toggleVisibility(progressBar, false);
    }

    /**
     * With a null context the previous adapter is reused, and the list shows whatever it holds.
     */
    private void applySearchOnList(Context context, List<? super ViewDefinition> objects) {
        if (context != null) {
            this.searchAdapter = new CheckpointAdapter<>(context, objects);
        }
        searchResultList.setAdapter(this.searchAdapter);
        searchResultList.setOnItemClickListener(searchClick);
    }

    private void handleOrderSearchResponse(String searchResult, OrderViewDefinition orderViewDefinition) {
        final Order order = orderViewDefinition.getContent();
        // Only an exact order-number match marks all of the order's items as checked. For example,
        // a query "12" whose single result is order "123" shows the not-found toast. Either way
        // the screen returns to tabs and the query is cleared.
        if (searchResult.equals(order.getNumber())) {
            this.lineItemQuantityService.checkAllItemsFromOrder(order.getId().intValue());
            orderFragment.reload();
            generateOrderCheckedMessage();
        } else {
            toastManager.showLong(i18N.get("checkpoint.order.not.found"));
        }
        toggleTabMode();
        clearSearchView();
    }

    /**
     * Returns false when the SKU key differs from the query, so the caller can fall back to
     * showing the list; that branch has already switched to tab mode.
     */
    private boolean handleLineItemSearchResponse(String searchResult, LineItemQuantityViewDefinition lineItemQuantityViewDefinition, boolean fromQrCode) {
        final boolean found;
        if (lineItemQuantityViewDefinition.getContent().getSku().getKey().equals(searchResult)) {
            if (fromQrCode) {
                triggerDialogOpening(lineItemQuantityViewDefinition);
                found = true;
            } else {
                lineItemQuantityViewDefinition.performDefaultActionClick(getSupportFragmentManager(), onDismiss);
                found = true;
            }
        } else {
            toggleTabMode();
            found = false;
        }
        return found;
    }

    private void handleBoxSearchResponse(String searchResult, BoxViewDefinition boxViewDefinition, boolean fromQrCode) {
        // A box is checked only on an exact box-key match; both outcomes show a toast and return
        // to tabs.
        if (boxViewDefinition.getContent().getBoxKey().equals(searchResult)) {
            if (fromQrCode) {
                triggerDialogOpening(boxViewDefinition);
            } else {
                boxViewDefinition.performDefaultActionClick(getSupportFragmentManager(), onDismiss);
            }
            generateBoxCheckedMessage();
        } else {
            toastManager.showLong(i18N.get("checkpoint.box.not.found"));
        }
        toggleTabMode();
    }

    /**
     * Called from the line-item search task's call(), together with the SKU lookup, with the raw
     * query text.
     */
    abstract List<? extends ViewDefinition> boxSearchResults(String searchResult);

    abstract List<? extends ViewDefinition> lineItemQuantityResults(String searchResult);

    /**
     * Defers the default action to onResume instead of running it now.
     */
    private void triggerDialogOpening(ViewDefinition viewDefinition) {
        this.searchViewDefinition = viewDefinition;
    }

    private void generateOrderCheckedMessage() {
        toastManager.showLong(i18N.get("checkpoint.order.checked.toast.message"));
    }

    private void generateBoxCheckedMessage() {
        toastManager.showLong(i18N.get("checkpoint.box.checked.toast.message"));
    }

    private void prepareTabs() {
        ActionBar.Tab tab;
        // With a count of zero, no tabs are added.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {

            tab = actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(tabListener);
            actionBar.addTab(tab);
        }
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final com.actionbarsherlock.view.MenuItem item) {
        final int menuId = item.getItemId();
        // Every item is reported as handled, including ids not listed here.
        switch (menuId) {
            case R.id.action_take_picture:
                qrCodeUtil.openQRCodeScan(this);
                break;
            case R.id.action_end_checkpoint:
                validateCheckpointEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only QR-scan results are handled; the listener turns a scanned code into a search.
        switch (requestCode) {
            case RequestCode.QR_CODE_SCAN:
                qrCodeUtil.handleQrCodeResponse(this, resultCode, data, qrCodeResponseListener);
                break;
        }
    }

    private void toggleVisibility(final View view, final boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    //View handler methods
    private void toggleTabMode() {
        // Tab mode stops searches, hides the list and the progress bar, and shows the pager.
        cancelSearchTasks();
        toggleVisibility(searchResultList, false);
        toggleVisibility(viewPager, true);
        toggleVisibility(progressBar, false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    private void toggleSearchMode() {
        // The old results are emptied so that stale entries do not show while the new search runs.
        cancelSearchTasks();
        if (searchAdapter != null) {
            this.searchAdapter.setContent(Collections.emptyList());
            this.searchAdapter.notifyDataSetChanged();
        }
        toggleVisibility(progressBar, true);
        toggleVisibility(searchResultList, true);
        toggleVisibility(viewPager, false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Invoked from the end-checkpoint menu item.
     */
    abstract void validateCheckpointEnd();

    protected void generateCheckpointErrorMessage() {
        // The warning is picked by checkpoint visibility: visible shows a two-button warning;
        // partial lists the pending entries for the detail level; anything else shows the blind
        // warning.
        if (CheckpointUtil.isCheckpointVisible()) {
            createEndDialogMessage(i18N.get("checkpoint.end.warning"));
        } else if (CheckpointUtil.isCheckpointPartial()) {
            if (CheckpointUtil.isLineItemDetailLevel()) {
                createLineItemPartialVisibilityMessage();
            } else {
                createOrderPartialVisibilityMessage();
            }
        } else {
            createBlindVisibilityMessage();
        }
    }

    private void createLineItemPartialVisibilityMessage() {
        // Pending line items come first, then boxes, in one mixed list; the raw cast lets that
        // list be passed to addContent.
        final List<? super ViewDefinition> pendingTotal = new ArrayList<>();
        final List<? extends ViewDefinition> pendingItems = LineItemQuantityViewDefinition.toLineItemQuantityViewDefinition(lineItemQuantityService.getTotalPendingLineItemsQuantities());
        final List<? extends ViewDefinition> pendingBoxes = BoxViewDefinition.toBoxViewDefinition(lineItemQuantityService.getAllBoxesWithPendingItems());
        pendingTotal.addAll(pendingItems);
        pendingTotal.addAll(pendingBoxes);
        final CheckpointPendingQuantityDialog dialog = new CheckpointPendingQuantityDialog();
        dialog.addContent((List) pendingTotal);
        dialog.setMessage(i18N.get("checkpoint.warning.partial.visibility.detail.level.item"));
        dialog.setOnEndCheckpoint(onEndCheckpoint);
        dialog.show(getSupportFragmentManager(), "");

    }

    private void createBlindVisibilityMessage() {
        createEndDialogMessage(i18N.get("checkpoint.warning.blind.visibility"));
    }

    private void createOrderPartialVisibilityMessage() {
        // At order level, the dialog lists the orders that still have pending items.
        final List<? extends ViewDefinition> pendingOrders = OrderViewDefinition.toOrderViewDefinition(orderService.getAllOrdersWithPendingItems());
        final CheckpointPendingQuantityDialog dialog = new CheckpointPendingQuantityDialog();
        dialog.addContent(pendingOrders);
        dialog.setMessage(i18N.get("checkpoint.order.warning.partial.visibility"));
        dialog.setOnEndCheckpoint(onEndCheckpoint);
        dialog.show(getSupportFragmentManager(), "");
    }

    private void createEndDialogMessage(String message) {
        // Its button listener is onClickFinishCheckpointWithError, so confirming ends the
        // checkpoint as unsuccessful.
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(message, CheckpointGenericActivity.this, onClickFinishCheckpointWithError);
    }

    protected void endCheckpoint(boolean successful) {
        // The service is told first, and then the activity finishes; both dialog paths in this
        // class pass false.
        checkpointService.endCheckpoint(successful);
        finish();
    }

    public void updateSearchAdapter() {
        // Reruns the current query with proceedIfSingleResult false, so a single match is listed
        // rather than acted on again, and then reloads the fragments for the detail level.
        if (this.searchView.getQuery().length() > 0) {
            applySearch(this.searchView.getQuery().toString(), false);
        }
        if (configuration.getDetailLevel() == DetailLevel.LINEITEM) {
            lineItemFragment.reload();
            boxFragment.reload();
        } else {
            orderFragment.reload();

        }
    }

    abstract List<? extends ViewDefinition> orderSearchResult(String searchResult);

    /**
     * Page 0 is the detail fragment and page 1 is the box fragment; any other index throws, and
     * getCount keeps requests within range.
     */
    private class CheckpointFragmentPagerAdapter extends FragmentPagerAdapter {

        public CheckpointFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int index) {

            final Fragment fragment;
            switch (index) {
                case 0:
                    fragment = getDetailFragment();
                    break;
                case 1:
                    fragment = boxFragment;
                    break;
                default:
                    throw new RuntimeException("No fragment was specified");
            }
            return fragment;

        }

        private Fragment getDetailFragment() {
            final Fragment fragment;
            if (isLineItemDetailLevel()) {
                fragment = lineItemFragment;
            } else {
                fragment = orderFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return totalFragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            final String pageTitle;
            switch (position) {
                case 0:
                    pageTitle = getPageTitle();
                    break;
                case 1:
                    pageTitle = i18N.get("checkpoint.tab.box");
                    break;
                default:
                    throw new RuntimeException("No fragment was specified");
            }

            return pageTitle;
        }

        private String getPageTitle() {
            final String pageTitle;
            if (isLineItemDetailLevel()) {
                pageTitle = i18N.get("checkpoint.tab.item");
            } else {
                pageTitle = i18N.get("checkpoint.tab.order");
            }
            return pageTitle;
        }

    }

    /**
     * Holds the query and whether a single result should be acted on; the order list is built by
     * the subclass's orderSearchResult.
     */
    private class CheckpointOrderSearchTask extends RoboAsyncTaskCallback<List<? extends ViewDefinition>> {
        private Context context;
        private String text;
        private boolean proceedIfSingleResult;

        protected CheckpointOrderSearchTask(Context context, String text, boolean proceedIfSingleResult) {
            super(context);
            this.context = context;
            this.text = text;
            this.proceedIfSingleResult = proceedIfSingleResult;
        }

        @Override
        public List<? extends ViewDefinition> call() throws Exception {
            return orderSearchResult(text);
        }

        @Override
        protected void onSuccess(List<? extends ViewDefinition> viewDefinitions) throws Exception {
            super.onSuccess(viewDefinitions);
            hideProgressBar();
            // One result with proceed set is checked against the order number. Otherwise, if the
            // search box was emptied in the meantime, a not-found toast shows and the screen
            // returns to tabs; if not, the results, possibly none, are listed.
            if (viewDefinitions.size() == 1 && proceedIfSingleResult) {
                handleOrderSearchResponse(text, (OrderViewDefinition) viewDefinitions.get(0));
            } else {
                if (TextUtils.isEmpty(searchView.getQuery())) {
                    toastManager.showLong(i18N.get("checkpoint.order.not.found"));
                    toggleTabMode();
                } else {
                    if (context != null) {
                        searchAdapter = new CheckpointAdapter<>(context, viewDefinitions);
                    }
                    searchResultList.setAdapter(searchAdapter);
                    searchResultList.setOnItemClickListener(searchClick);
                }
            }

        }
    }

    /**
     * Builds a fresh list for each task, with line-item results for the SKU key first and box
     * results after them.
     */
    private class LineItemSearchTask extends RoboAsyncTaskCallback<List<? super ViewDefinition>> {

        private final List<? super ViewDefinition> searchContent = new ArrayList<>();
        private Context context;
        private String text;
        private boolean proceedIfSingleResult;

        protected LineItemSearchTask(Context context, String text, boolean proceedIfSingleResult) {
            super(context);
            this.context = context;
            this.text = text;
            this.proceedIfSingleResult = proceedIfSingleResult;
        }

        @Override
        public List<? super ViewDefinition> call() throws Exception {

            final List<? extends ViewDefinition> boxList = boxSearchResults(text);
            final List<? extends ViewDefinition> lineItemList = LineItemQuantityViewDefinition.toLineItemQuantityViewDefinition(lineItemQuantityService.getLineItemQuantityBySkuKey(text));
            searchContent.addAll(lineItemList);
            searchContent.addAll(boxList);
            return searchContent;
        }

        @Override
        protected void onSuccess(List<? super ViewDefinition> objects) throws Exception {
            super.onSuccess(objects);
            hideProgressBar();
            // As in the order search, a single result is acted on only when the search came from
            // submit or a QR scan; debounced typing and reruns after a dialog list the results.
            if (objects.size() == 1 && proceedIfSingleResult) {
                final ViewDefinition result = (ViewDefinition) objects.get(0);
                if (result instanceof LineItemQuantityViewDefinition) {
                    // On a key mismatch, handleLineItemSearchResponse has switched to tabs, so
                    // search mode is restored to list the single result. The progress bar, which
                    // toggleSearchMode shows again, is then hidden.
                    if (!handleLineItemSearchResponse(text, (LineItemQuantityViewDefinition) result, false)) {
                        toggleSearchMode();
                        applySearchOnList(context, objects);
                        hideProgressBar();
                    }
                } else {
                    // Any single result that is not a line item is treated as a box.
                    handleBoxSearchResponse(text, (BoxViewDefinition) result, false);
                }

            } else {
                applySearchOnList(context, objects);
            }
        }
    }

    /**
     * Posted with a delay by onQueryTextChange; it searches without acting on a single result.
     */
    private class ApplySearchRunnable implements Runnable {

        private String text;

        public void setSearch(String search) {
            this.text = search;
        }

        @Override
        public void run() {
            applySearch(text, false);
        }
    }

    /**
     * Both checks compare the detail level from the configuration loaded in onCreate.
     */
    protected boolean isOrderDetailLevel() {
        return (configuration.getDetailLevel() == DetailLevel.ORDER);
    }

    protected boolean isLineItemDetailLevel() {
        return (configuration.getDetailLevel() == DetailLevel.LINEITEM);
    }
}
