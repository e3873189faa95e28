/*
 * Shows the line items of one box of an order, filters them live through an action-bar search
 * view, and opens a detail screen for a tapped or scanned item. extractParamsFromIntent supplies
 * the order, box key and stop key, and onCreate, search, reset and the reason-code listener all
 * dereference order without a null check. Menu actions open a reason-code dialog whose listener
 * marks every untreated item of the box as delivered or undeliverable and then closes the screen.
 * Activity results either resolve a QR scan or reload the unfiltered list.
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
import com.aldaria.android.activity.LineItemDetailActivity;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.LineItemAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.dialog.OrderDialogBuilder;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.service.MenuService;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.domain.ReasonCodeListener;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.service.LineItemService;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.service.ReasonCodeService;
import com.aldaria.driver.core.util.StringUtil;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.list_line_item)
public class ListLineItemActivity extends BaseActivity {

	/**
	 * Its content is swapped by setContent on every search or reset, so click positions always
	 * index the list currently shown.
	 */
	private LineItemAdapter adapter;
	@Inject	LineItemService lineItemService;
	@InjectView(R.id.lineItemList) private ListView listView;

	@Inject	MenuService menuService;
	@Inject	OrderService orderService;
	@Inject	ReasonCodeService reasonCodeService;
	@Inject	OrderDialogBuilder orderDialogBuilder;
	@Inject QrCodeUtil qrCodeUtil;

	private SearchView searchView;
	private MenuItem searchItem;
	/**
	 * Stays null when the intent carries no non-zero delivery id.
	 */
	private Order order;
	private String boxKey;
	private String stopKey;

    /**
     * Collapsing the search action view restores the full box list; expansion is always allowed.
     */
    private final MenuItem.OnActionExpandListener searchListener = new MenuItem.OnActionExpandListener() {

		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {

			resetAdapter();

			return true;
		}
	};

    /**
     * Both submit and every text change re-query, so the list follows the typed text keystroke by
     * keystroke.
     */
    private final SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            updateAdapterToSearch(query);

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            updateAdapterToSearch(newText);

            return true;
        }
    };

    private final SearchView.OnCloseListener onCloseListener = () -> {
        resetAdapter();
        return true;
    };

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> list, View view, int position, long id) {

			LineItem lineItem = adapter.getItem(position);

			openLineItemDetail(lineItem.getId());
		}
	};

	protected void extractParamsFromIntent() {

        // getIntExtra returns the default 0 when the extra is missing, and 0 is treated as "no
        // order".
        Integer orderId = getIntent().getIntExtra(BundleHelper.DELIVERY_ID.getValue(), 0);

        if (orderId != 0) {
			order = orderService.getOrder(orderId);
		}

        boxKey = getIntent().getStringExtra(BundleHelper.BOX_KEY.getValue());
        stopKey = getIntent().getStringExtra(BundleHelper.STOP_KEY.getValue());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        adapter = new LineItemAdapter(this);
        inject(adapter);
        adapter.setContent(lineItemService.getLineItemsFromBox(order.getId(), boxKey));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);

		// Joins two localized labels, one formatted with the order number and one with the box
		// key, separated by " - ".
		setTitle(i18N.get("order.key", (Object) order.getNumber()) + " - " + i18N.get("box.key", (Object) boxKey));
	}

	@Override
	protected boolean onPrepareToBuildMenu(Menu menu) {

		// A new search view is built each time the menu is prepared, and it is kept in a field
		// together with searchItem so setSearch can drive it after a QR scan.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(i18N.get("order.search"));
		searchView.setOnCloseListener(onCloseListener);
		searchView.setOnQueryTextListener(onQueryTextListener);
		searchView.setFocusable(true);
		// Not iconified, so the text field shows at once when the item expands.
		searchView.setIconifiedByDefault(false);
		searchView.requestFocusFromTouch();
		searchView.requestFocus();

		searchItem = menu.add(i18N.get("order.search"));
		// SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW makes the item collapsible, which is what fires
		// searchListener's collapse callback and resets the list.
		searchItem.setIcon(R.drawable.ic_menu_search)
			.setActionView(searchView)
			.setOnActionExpandListener(searchListener)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// The remaining menu entries come from the ORDER_LEVEL_DELIVERY_LIST key, minus the
		// actions returned by getUiActionExclusionList.
		return buildMenu(menu, UIKey.ORDER_LEVEL_DELIVERY_LIST, getUIState());
	}

    @Override
    protected List<UIAction> getUiActionExclusionList() {
        return menuService.getReasonTypesToExclusion();
    }

    private void updateAdapterToSearch(String query) {

        // An empty query shows the whole box again; otherwise the search is scoped by both order
        // id and box key.
        if (StringUtil.isEmpty(query)) {
            adapter.setContent(lineItemService.getLineItemsFromBox(order.getId(), boxKey));
        } else {
            adapter.setContent(lineItemService.getSearchLineItemsFromOrder(order.getId(), boxKey, query));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the unfiltered box contents; called when search collapses or closes, when a scan
     * finds nothing, and for any activity result that is not a QR scan, such as a return from the
     * detail screen.
     */
    protected void resetAdapter() {
        adapter.setContent(lineItemService.getLineItemsFromBox(order.getId(), boxKey));
        adapter.notifyDataSetInvalidated();
        adapter.notifyDataSetChanged();
    }

    private void openLineItemDetail(int lineItemId) {

		Intent intent = new Intent(this, LineItemDetailActivity.class);
		// The detail screen receives the line item id under the DELIVERY_ID key, plus the stop
		// key.
		intent.putExtra(BundleHelper.DELIVERY_ID.getValue(), lineItemId);
		intent.putExtra(BundleHelper.STOP_KEY.getValue(), stopKey);

		// The result comes back through onActivityResult, which reloads the list for any request
		// code other than QR_CODE_SCAN.
		startActivityForResult(intent, 1028);
	}

    /**
     * Applies the chosen reason code to the whole box: undeliverable resets each item, sets its
     * sizes to fully undeliverable and records it with SHORT_REASON_CODE, while delivery sets full
     * sizes and keeps the delivery type. Any other type changes nothing, and the size argument is
     * not read.
     */
    private final ReasonCodeListener reasonCodeListener = new ReasonCodeListener() {
        @Override
        public void onClick(ReasonCodeType reasonCodeType, Integer reasonCodeId, Double size) {
            // Only untreated items are fetched, so items already handled one by one keep their
            // state.
            List<LineItem> lineItems = lineItemService.getLineNotTreatedItemsFromBox(order.getId(), boxKey);
            if (reasonCodeType == ReasonCodeType.UNDELIVERABLE_REASON_CODE) {
                for (LineItem lineItem : lineItems) {
                    lineItem.resetDeliveryState();
                    lineItemService.setSizesToFullUndeliverable(lineItem);
                    lineItemService.treatLineItem(lineItem, reasonCodeId, ReasonCodeType.SHORT_REASON_CODE);
                }
            } else if (reasonCodeType == ReasonCodeType.DELIVERY_REASON_CODE) {
                for (LineItem lineItem : lineItems) {
                    lineItem.resetDeliveryState();
                    lineItemService.setSizesToFullDelivery(lineItem);
                    lineItemService.treatLineItem(lineItem, reasonCodeId, reasonCodeType);
                }
            }

            // Runs for every reason-code type, so the screen closes after the dialog answers.
            finish();
        }
    };

    @Override
	protected void onMenuOptionSelected(UIAction uiAction) {
        // The listener is set again before each dialog, so the shared builder always reports back
        // to this screen.
        orderDialogBuilder.setReasonCodeListener(reasonCodeListener);

        Configuration configuration = Session.getSession().getConfiguration();

        switch (uiAction) {
            case ORDER_UNDELIVERABLE_ALL:

                // When the configuration requires a reason but no codes are registered, the user
                // is told to register one instead of seeing an empty dialog; undeliverable uses
                // the short reason codes, matching the SHORT type recorded by the listener.
                if (configuration.getMandatoryReasonForShort() && reasonCodeService.getShortReasonCodes().isEmpty()) {
                    showDialogNeedReasonCode();
                } else {
                    orderDialogBuilder.setReasonCodeType(ReasonCodeType.UNDELIVERABLE_REASON_CODE);
                    orderDialogBuilder.show(getSupportFragmentManager(), "Order");
                }
                break;
            case ORDER_DELIVERY_ALL:

                if (configuration.getMandatoryReasonForDelivery() && reasonCodeService.getDeliveryReasonCodes().isEmpty()) {
                    showDialogNeedReasonCode();
                } else {
                    orderDialogBuilder.setReasonCodeType(ReasonCodeType.DELIVERY_REASON_CODE);
                    orderDialogBuilder.show(getSupportFragmentManager(), "Order");
                }
                break;
		    case QR_CODE_READ:
			    openQrCodeScan();
			    break;
            default: break;
		}
	}

    private void openQrCodeScan() {
        qrCodeUtil.openQRCodeScan(this);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (RequestCode.QR_CODE_SCAN == requestCode) {

            QrCodeUtil.QrCodeResponseListener qrCodeResponseListener = new QrCodeUtil.QrCodeResponseListener() {
                @Override
                public void onResult(String readedData) {
                    // The scanned text is used as a search: no match shows a toast and resets, one
                    // match opens its detail directly, and several matches are put into the search
                    // view.
                    List<LineItem> items = lineItemService.getSearchLineItemsFromOrder(order.getId(), boxKey, readedData);
                    if(items.isEmpty()) {
                        toastManager.showLong(i18N.get("orders.search.not.found"));
                        resetAdapter();
                    } else if(items.size() == 1) {
                        openLineItemDetail(items.get(0).getId());
                    } else {
                        // setSearch submits the query, which reaches onQueryTextSubmit and filters
                        // the list.
                        setSearch(readedData);
                    }
                }

                // Structured QR data is ignored here; only the raw-text callback acts.
                @Override
                public void onResult(QrCodeData qrCodeData) {
                }
            };
		    qrCodeUtil.handleQrCodeResponse(this, resultCode, data, qrCodeResponseListener);
		} else {
			resetAdapter();
		}
	}

    /**
     * Depends on searchItem and searchView from onPrepareToBuildMenu. The item is expanded first
     * so the query shows, and submit=true applies the filter.
     */
    private void setSearch(String query) {
		searchItem.expandActionView();
		searchView.requestFocus();
		searchView.setQuery(query, true);
	}
	
	protected String getStopKey() {
		return stopKey;
	}

	private void showDialogNeedReasonCode() {
		dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"), i18N.get("reasonCode.need.register"), 
				i18N.get("general.button.ok"), this, null);
	}

	/**
	 * A long press only shows whether the item is a delivery or a pickup, and nothing for neither.
	 * Returning true consumes the event.
	 */
	private final AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (adapter.getItem(position).isDelivery()){
				toastManager.showLong(i18N.get("order.delivery"));
			} else if (adapter.getItem(position).isPickup()){
				toastManager.showLong(i18N.get("order.pickup"));
			}
			return true;

		}
	};
}
