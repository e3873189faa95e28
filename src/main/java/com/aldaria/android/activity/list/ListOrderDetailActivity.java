/*
 * Shows the orders of a stop in a list and forwards each user event to ListOrderDetailPresenter.
 * The presenter answers through the ListOrderDetailView callbacks implemented here, such as
 * displayOrders, displaySearch and displayOrderDialog. The stop is read from the intent in
 * extractParamsFromIntent and must be set by the time onCreate passes it to the presenter. Search
 * text, QR scan results, menu actions and the reason code dialog all end in presenter calls, and
 * the presenter decides what the list shows. Results from order screens reload the list through
 * onSearchClosed.
 */
package com.aldaria.android.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.OrderDetailActivity;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.OrderAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.dialog.OrderDialogBuilder;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.service.MenuService;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.domain.ReasonCodeListener;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.presenter.ListOrderDetailPresenter;
import com.aldaria.driver.core.util.StringUtil;
import com.aldaria.driver.core.view.ListOrderDetailView;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Lists the orders of one stop, with search, a QR scan lookup and deliver-all or
 * undeliverable-all actions. A tapped order opens its detail screen for the configured detail
 * level. The decisions are made by ListOrderDetailPresenter.
 */
@ContentView(R.layout.list_line_item)
public class ListOrderDetailActivity extends BaseActivity implements ListOrderDetailView {

	@InjectView(R.id.lineItemList) private ListView listView;

	@Inject OrderAdapter adapter;
	@Inject MenuService menuService;
	@Inject OrderDialogBuilder orderDialogBuilder;
	@Inject QrCodeUtil qrCodeUtil;

	/**
	 * Created in onCreate. The listeners below call it, so they rely on onCreate having run.
	 */
	private ListOrderDetailPresenter presenter;

	private SearchView searchView;
	/**
	 * Kept so displaySearch can expand the action view. It is set only when the menu is built, so
	 * displaySearch needs the menu to exist first.
	 */
	private MenuItem searchItem;
	/**
	 * Null when the intent gave no stop id; it is still passed to the presenter as it is.
	 */
	private Stop stop;
	/**
	 * Passed on to every order screen opened from here and returned by getStopKey.
	 */
	private String stopKey;

	/**
	 * Collapsing the search action view shows all the orders of the stop again.
	 */
	private final MenuItem.OnActionExpandListener searchListener = new MenuItem.OnActionExpandListener() {
		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			// Returning true lets the action view expand.
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {
			// Shows the full list again, the same as an empty query.
			presenter.onSearchClosed();
			return true;
		}
	};

	/**
	 * Filters on every keystroke; an empty query shows all the orders.
	 */
	private final SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting and typing do the same filtering, so pressing enter adds nothing to what
			// typing already did.
			search(query);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			search(newText);
			return true;
		}
	};

	private final SearchView.OnCloseListener onCloseListener = () -> {
		// The close button of the search field resets the list the same way collapsing does.
		// Returning true tells the SearchView that the close was handled.
		presenter.onSearchClosed();
		return true;
	};

	/**
	 * The position indexes the adapter's current content, which may be a search result.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> list, View view, int position, long id) {
			navigateToOrderDetail(adapter.getItem(position).getId());
		}
	};

	/**
	 * The chosen code applies to all the orders of the stop. The screen then closes with RESULT_OK,
	 * so the stop screen reloads the stop. No code chosen is passed as -1.
	 */
	private final ReasonCodeListener reasonCodeListener = new ReasonCodeListener() {
		@Override
		public void onClick(ReasonCodeType reasonCodeType, Integer reasonCodeId, Double quantity) {
			// Set first, so RESULT_OK is in place whatever the presenter then does with the
			// screen.
			setResult(RESULT_OK);
			presenter.onReasonCodeResult(reasonCodeType, reasonCodeId == null ? -1 : reasonCodeId);
		}
	};

	private final QrCodeUtil.QrCodeResponseListener qrCodeResponseListener = new QrCodeUtil.QrCodeResponseListener() {
		@Override
		public void onResult(String readData) {
			// Only the raw text read from the code reaches the presenter.
			presenter.onQrCodeResult(readData);
		}

		@Override
		public void onResult(QrCodeData qrCodeData) {
		}
	};

	/**
	 * DELIVERY_ID carries the stop id. An absent extra reads as 0, and stop stays null.
	 */
	@Override
	protected void extractParamsFromIntent() {
		int stopId = getIntent().getIntExtra(BundleHelper.DELIVERY_ID.getValue(), 0);

		if (stopId != 0) {
			stop = stopService.getStop(stopId);
		}

		// Read separately from the stop id. It is null when the extra is missing.
		stopKey = getIntent().getStringExtra(BundleHelper.STOP_KEY.getValue());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list is tied to the adapter before the presenter runs, so displayOrders called
		// during presenter.onCreate already reaches the visible list.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);

		// The presenter is built by hand, so its injected members are filled in right after,
		// before any call on it.
		presenter = new ListOrderDetailPresenter(this);
		inject(presenter);
		// Sets the title and fills the list, so the stop must be known by now.
		presenter.onCreate(stop);
	}

	@Override
	protected boolean onPrepareToBuildMenu(Menu menu) {
		// Each call builds a new SearchView and menu item and replaces the fields, so
		// displaySearch always works on the latest ones.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(i18N.get("order.search"));
		searchView.setOnCloseListener(onCloseListener);
		searchView.setOnQueryTextListener(onQueryTextListener);
		searchView.setFocusable(true);
		// Not iconified, so once the action view is expanded the text field shows at once instead
		// of a search icon.
		searchView.setIconifiedByDefault(false);
		searchView.requestFocusFromTouch();
		searchView.requestFocus();

		searchItem = menu.add(i18N.get("order.search"));
		// COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the field. Collapsing
		// it again calls searchListener and so resets the list.
		searchItem.setIcon(R.drawable.ic_menu_search)
				.setActionView(searchView)
				.setOnActionExpandListener(searchListener)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// The other items are added by buildMenu for the ORDER_LEVEL_DELIVERY_LIST key, and its
		// result is returned as this method's result.
		return buildMenu(menu, UIKey.ORDER_LEVEL_DELIVERY_LIST, getUIState());
	}

	@Override
	protected List<UIAction> getUiActionExclusionList() {
		return menuService.getReasonTypesToExclusion();
	}

	@Override
	protected void onMenuOptionSelected(UIAction uiAction) {
		// Only these three actions are handled here; any other selected action is ignored by this
		// screen.
		switch (uiAction) {
			case ORDER_DELIVERY_ALL:
				presenter.onDeliveryAll();
				break;
			case ORDER_UNDELIVERABLE_ALL:
				presenter.onUndeliverableAll();
				break;
			case QR_CODE_READ:
				// The scan answers through onActivityResult, which routes the QR scan request code
				// to qrCodeResponseListener.
				qrCodeUtil.openQRCodeScan(this);
				break;
			default:
				break;
		}
	}

	/**
	 * Request code 1002 is a QR scan result. Any other result comes back from an order screen, and
	 * the orders are reloaded since they may have been treated there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RequestCode.QR_CODE_SCAN == requestCode) {
			// The listener receives the text that was read and passes it to the presenter.
			qrCodeUtil.handleQrCodeResponse(this, resultCode, data, qrCodeResponseListener);
		} else {
			// resultCode is not checked, so an order screen that was closed without a result also
			// reloads the list.
			presenter.onSearchClosed();
		}
	}

	private void search(String query) {
		// StringUtil.isEmpty decides what counts as empty. An empty query resets the list instead
		// of filtering on nothing.
		if (StringUtil.isEmpty(query)) {
			presenter.onSearchClosed();
		} else {
			presenter.onSearchOrders(query);
		}
	}

	/**
	 * At LINEITEM detail level the order opens as its boxes and line items; at any other level the
	 * order itself is edited.
	 */
	@Override
	public void navigateToOrderDetail(int orderId) {
		// Read from the session configuration on each tap, so a changed setting applies to the
		// next order opened.
		DetailLevel detailLevel = Session.getSession().getConfiguration().getDetailLevel();
		Class<?> detailClass = detailLevel == DetailLevel.LINEITEM ? ListBoxDetailActivity.class : OrderDetailActivity.class;

		Intent intent = new Intent(this, detailClass);
		intent.putExtra(BundleHelper.DELIVERY_ID.getValue(), orderId);
		// stopKey may be null if this screen got none; it is forwarded as it is.
		intent.putExtra(BundleHelper.STOP_KEY.getValue(), stopKey);
		// 1028 is the orders list request code; it is not 1002, so the result reloads the list.
		startActivityForResult(intent, RequestCode.ORDERS_LIST);
	}

	@Override
	public void displayOrderDialog(ReasonCodeType reasonCodeType, String tag) {
		// The builder is one injected instance shared by every call, so the listener and the type
		// are set again before each show.
		orderDialogBuilder.setReasonCodeListener(reasonCodeListener);
		orderDialogBuilder.setReasonCodeType(reasonCodeType);
		orderDialogBuilder.show(getSupportFragmentManager(), tag);
	}

	@Override
	public void displayOrders(List<Order> orders) {
		// Used for both the full list and search results, which is why the click listener reads
		// the order from the adapter rather than from another list.
		adapter.setContent(orders);
	}

	/**
	 * The action view is expanded first so the search field shows; submitting the query then
	 * filters the list as typing it would.
	 */
	@Override
	public void displaySearch(String query) {
		searchItem.expandActionView();
		searchView.requestFocus();
		searchView.setQuery(query, true);
	}

	@Override
	public void displayNoOrdersFound() {
		// Only a toast is shown; the list keeps whatever the presenter last set.
		toastManager.showLong(i18N.get("orders.search.not.found"));
	}

	@Override
	public void displayNeedReasonCodeDialog() {
		dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"), i18N.get("reasonCode.need.register"),
				i18N.get("general.button.ok"), this, null);
	}

	@Override
	protected String getStopKey() {
		// Supplies the base class with the key read from the intent, which may be null.
		return stopKey;
	}
}
