/*
 * Shows one order's contents as a single list, with a box section followed by a loose line-item
 * section, each headed by a separator row; the list is rebuilt from LineItemService whenever the
 * search text changes, the search closes or collapses, or a launched screen returns. The order and
 * stop key come from the launching intent, and onCreate dereferences the order, so it must be
 * loaded by then. Tapping a row opens that row's own detail screen for a result, while
 * long-pressing a line item toasts whether it is a pickup or a delivery. Menu actions either open
 * a reason-code dialog that treats every untreated item and then finishes, or start a QR scan that
 * opens a single match directly or otherwise fills the search box.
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
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.BoxAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.dialog.OrderDialogBuilder;
import com.aldaria.android.domain.BoxObject;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.service.MenuService;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.OrderDetailType;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.domain.ReasonCodeListener;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.service.LineItemService;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.list_smallbox_detail)
public class ListBoxDetailActivity extends BaseActivity {
	
	@Inject
	OrderService orderService;
	@Inject
	QrCodeUtil qrCodeUtil;
	@Inject
	LineItemService lineItemService;
	@Inject
	OrderDialogBuilder orderDialogBuilder;
	@Inject
	MenuService menuService;
	

	@InjectView(R.id.listView)
	private ListView listView;

	private SearchView searchView;
	private MenuItem searchItem;

	private BoxAdapter adapter;

	/**
	 * One list instance is cleared and refilled on every rebuild and then handed to the adapter
	 * again; boxes always come before loose line items.
	 */
	private final List<BoxObject> boxObjects = new ArrayList<BoxObject>();

	/**
	 * Stays null when the intent carries no delivery id or carries 0.
	 */
	private Order order;

	/**
	 * Forwarded to every detail screen and used for the stop checks made before menu actions.
	 */
	private String stopKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new BoxAdapter();
		// The adapter is filled before injection and before it is attached to the list view.
		updateAdapter();
		inject(adapter);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);

		// The title is built from the order number, so a missing order fails here.
		setTitle(i18N.get("order.key", (Object) order.getNumber()));
	}

	/**
	 * Rebuilds the unfiltered list: for example, 2 boxes and 3 loose items give 7 rows, namely a
	 * separator, 2 boxes, a separator and 3 items.
	 */
	private void updateAdapter() {
		boxObjects.clear();
		boxObjects.addAll(getOrderDetailBoxes());
		boxObjects.addAll(getOrderDetailLineItems());
		
		adapter.setListProvider(boxObjects);
	}
	
	/**
	 * Same layout as updateAdapter, but both sections are filtered by the query through the
	 * service's search variants.
	 */
	private void updateAdapterSearch(String search){
		boxObjects.clear();
		boxObjects.addAll(getOrderDetailBoxesSearch(search));
		boxObjects.addAll(getOrderDetailLineItemsSearch(search));
		
		adapter.setListProvider(boxObjects);
	}

	private List<BoxObject> getOrderDetailLineItems() {
		List<LineItem> lineItems = lineItemService.getItemsOutOfBoxes(order.getId());
		return getLineItemsToList(lineItems);
	}
	
	private List<BoxObject> getOrderDetailBoxes(){
		List<String> boxes = lineItemService.getBoxFromOrder(order.getId());
		return getBoxesToList(boxes);
	}
	
	private List<BoxObject> getOrderDetailLineItemsSearch(String search){
		List<LineItem> lineItems = lineItemService.getItemsOutOfBoxesSearch(order.getId(),search);
		return getLineItemsToList(lineItems);
	}

	/**
	 * A section header is added only when there are items, so an empty input yields an empty list
	 * and no orphan separator.
	 */
	private List<BoxObject> getLineItemsToList(List<LineItem> lineItems){
		List<BoxObject> detailObjects = new ArrayList<BoxObject>();
		if (!lineItems.isEmpty()) {
			detailObjects.add(new BoxObject(OrderDetailType.SEPARATOR, i18N.get("order.lineItem")));

			for (LineItem item : lineItems) {
				detailObjects.add(new BoxObject(OrderDetailType.LINE_ITEM, item.getSku().getKey(), item.getSku().getDescription(),
						item.getId(), item.isTreated(), item.isPickup(), item.getPlannedSize1()));
			}
		}
		return detailObjects;
	}

	private List<BoxObject> getOrderDetailBoxesSearch(String search) {
		List<String> boxes = lineItemService.getBoxFromOrderSearch(order.getId(),search);
		return getBoxesToList(boxes);
	}

	private List<BoxObject> getBoxesToList(List<String> boxes) {
		List<BoxObject> detailObjects = new ArrayList<BoxObject>();
		if (!boxes.isEmpty()) {
			detailObjects.add(new BoxObject(OrderDetailType.SEPARATOR, i18N.get("order.box")));

			for (String boxKey : boxes) {
				// A box row's boolean is true only when the service reports no pending items left
				// in that box; the box's key doubles as its description.
				detailObjects.add(new BoxObject(OrderDetailType.BOX, boxKey, order.getId(), !lineItemService
						.hasPendingItemsInBox(order.getId(), boxKey), false));
			}
		}
		return detailObjects;
	}
	@Override
	protected void extractParamsFromIntent() {
		// A missing extra reads as 0, which leaves the order unloaded.
		Integer id = getIntent().getIntExtra(BundleHelper.DELIVERY_ID.getValue(), 0);
		if (id != 0) {
			order = orderService.getOrder(id);
		}
		this.stopKey = getIntent().getStringExtra(BundleHelper.STOP_KEY.getValue());
	}

	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BoxObject boxObject = adapter.getItem(position);
			// Separator rows are headers only and ignore taps.
			if (boxObject.getOrderDetailType() != OrderDetailType.SEPARATOR) {
				openDetailsView(boxObject);
			}
		}
	};
	
	private final AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

			// Only line-item rows toast; the listener returns true for every row, consuming the
			// long press even on boxes and separators.
			if (adapter.getItem(position).getOrderDetailType() != OrderDetailType.BOX && adapter.getItem(position).getOrderDetailType()!= OrderDetailType.SEPARATOR) {
				if(adapter.getItem(position).getPickUp())
					toastManager.showLong(i18N.get("order.pickup"));
				else
					toastManager.showLong(i18N.get("order.delivery"));
			}
			return true;
		}
	};
	

	private void openDetailsView(BoxObject boxObject) {
		// The target screen and the request code come from the row itself, so boxes and line items
		// can open different screens.
		Intent intent = new Intent(this, boxObject.getClazz());
		intent.putExtra(BundleHelper.BOX_KEY.getValue(), boxObject.getDescription());
		intent.putExtra(BundleHelper.DELIVERY_ID.getValue(), boxObject.getId());
		intent.putExtra(BundleHelper.STOP_KEY.getValue(), stopKey);
		startActivityForResult(intent, boxObject.getRequestCode());
	}

	@Override
	protected boolean onPrepareToBuildMenu(Menu menu) {
		// A fresh search view is created and wired each time the menu is built.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(i18N.get("order.search"));
		searchView.setOnCloseListener(onCloseListener);
		searchView.setOnQueryTextListener(onQueryTextListener);
		searchView.setFocusable(true);
		searchView.setIconifiedByDefault(false);
		searchView.requestFocusFromTouch();
		searchView.requestFocus();
		
		searchItem = menu.add(i18N.get("order.search"));
		// Collapsing the action view calls searchListener, which restores the full list.
		searchItem.setIcon(R.drawable.ic_search_inverse).setActionView(searchView)
				.setOnActionExpandListener(searchListener).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		return buildMenu(menu, UIKey.ORDER_LEVEL_DELIVERY_LIST, getUIState());
	}
	
	@Override
	protected List<UIAction> getUiActionExclusionList() {
		return menuService.getReasonTypesToExclusion();
	}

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
	 * Both submitting and every keystroke re-query the service, so the list follows the text as it
	 * is typed.
	 */
	private final SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String search) {
			updateAdapterToSearch(search);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String search) {
			updateAdapterToSearch(search);
			return true;
		}
	};
	
	private final SearchView.OnCloseListener onCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			resetAdapter();
			return true;
		}
	};
	
	private void updateAdapterToSearch(String search){
		// An empty query falls back to the full unfiltered list.
		if(StringUtil.isEmpty(search)){
			updateAdapter();
		}else{
			updateAdapterSearch(search);
		}
    	adapter.notifyDataSetChanged();
	}
	
	/**
	 * Used on close, on collapse, and after a launched screen returns, so treated or changed items
	 * are re-read.
	 */
	protected void resetAdapter(){
		updateAdapter();
		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Untreated items are loaded when the dialog is confirmed, not when it opens; the screen
	 * finishes after any reason type, even one matching neither branch.
	 */
	private final ReasonCodeListener reasonCodeListener = new ReasonCodeListener() {
		
		@Override
		public void onClick(ReasonCodeType reasonCodeType, Integer reasonCodeId, Double quantity) {
			List<LineItem> lineItems = lineItemService.getItemsNotTreated(order.getId());
			if(reasonCodeType == ReasonCodeType.UNDELIVERABLE_REASON_CODE){
				updateItemsToUndeliverable(reasonCodeId, lineItems);
			}else if(reasonCodeType == ReasonCodeType.DELIVERY_REASON_CODE){
				updateItemsToDelivery(reasonCodeType, reasonCodeId, lineItems);
			}
			finish();
		}

		
	};
	
	@Override
	protected void onMenuOptionSelected(UIAction action) {
		orderDialogBuilder.setReasonCodeListener(reasonCodeListener);
		Stop stop = stopService.getStop(getStopKey());
		// While the stop's service start is pending and the stop is not bulk-arrived, every action
		// is blocked, including the QR scan.
		if(stopService.isPendingStartService(getStopKey()) && ! stop.isBulkArrive()){
			toastManager.showLong(i18N.get("start.service.mandatory"));
		}else{
			switch (action) {
	            case ORDER_UNDELIVERABLE_ALL:
	            	orderDialogBuilder.setReasonCodeType(ReasonCodeType.UNDELIVERABLE_REASON_CODE);
	            	orderDialogBuilder.show(getSupportFragmentManager(), "Order");
	            	break;
	            case ORDER_DELIVERY_ALL:
	            	orderDialogBuilder.setReasonCodeType(ReasonCodeType.DELIVERY_REASON_CODE);
	            	orderDialogBuilder.show(getSupportFragmentManager(), "Order");
	            	break;
	            case QR_CODE_READ:
	                openQrCodeScan();
	                break;
	            default:
	                break;
	        }
		}
	}
	
	/**
	 * Each item has its state reset, its sizes set to a full delivery, and is then treated with
	 * the chosen reason code.
	 */
	private void updateItemsToDelivery(ReasonCodeType reasonCodeType, Integer reasonCodeId, List<LineItem> lineItems) {
		for (LineItem lineItem : lineItems) {
            lineItem.resetDeliveryState();
            lineItemService.setSizesToFullDelivery(lineItem);
            lineItemService.treatLineItem(lineItem, reasonCodeId,reasonCodeType);
        }
	}

	/**
	 * Sizes are set to fully undeliverable, and the treatment is recorded with the
	 * SHORT_REASON_CODE type.
	 */
	private void updateItemsToUndeliverable(Integer reasonCodeId, List<LineItem> lineItems) {
		for (LineItem lineItem : lineItems) {
            lineItem.resetDeliveryState();
            lineItemService.setSizesToFullUndeliverable(lineItem);
            lineItemService.treatLineItem(lineItem, reasonCodeId,ReasonCodeType.SHORT_REASON_CODE);
        }
	}

	private void openQrCodeScan(){
		qrCodeUtil.openQRCodeScan(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than a scan is a return from a detail screen, so the list is refreshed.
		if(RequestCode.QR_CODE_SCAN == requestCode){
			qrCodeUtil.handleQrCodeResponse(this,resultCode,data,qrCodeResponseListener);
		}else{
			resetAdapter();
		}
	}

	private final QrCodeUtil.QrCodeResponseListener qrCodeResponseListener = new QrCodeUtil.QrCodeResponseListener(){

		@Override
		public void onResult(String scannedCode) {
			// Each non-empty list starts with a separator: boxes holding a separator and box A
			// with no item matches opens A directly, while two matching items give size 3 and fall
			// through to setSearch.
			List<BoxObject> boxes = getOrderDetailBoxesSearch(scannedCode);
			List<BoxObject> lineItems = getOrderDetailLineItemsSearch(scannedCode);
			// A single match gives a list of two entries: the separator and the match itself
			if(boxes.isEmpty() && lineItems.isEmpty()){
				toastManager.showLong(i18N.get("orders.search.not.found"));
				resetAdapter();
			}else if(boxes.isEmpty() && lineItems.size() == 2){
				openDetailsView(lineItems.get(1));
			}else if(lineItems.isEmpty() && boxes.size() == 2){
				openDetailsView(boxes.get(1));
			}else{
				setSearch(scannedCode);
			}
		}

		// Structured QR payloads are ignored on this screen.
		@Override
		public void onResult(QrCodeData qrCodeData) {
		}
	};

	private void setSearch(String scannedCode) {
		searchItem.expandActionView();
		searchView.requestFocus();
		// Submitting with true fires onQueryTextSubmit, which filters the list by the scanned
		// code.
		searchView.setQuery(scannedCode,true);
	}

	@Override
	public String getStopKey() {
		return stopKey;
	}
}
