/*
 * Lists the orders that still have pending items and opens the injected order dialog for a tapped
 * order. After the activity is created, the service creates the line-item quantities and the list
 * is loaded. Each reload also refreshes the stop of every pending order. The list is disabled
 * while the dialog is open and re-enabled when the dialog is dismissed or cancelled; each close
 * also reloads the list unless the fragment is being removed.
 */
package com.aldaria.android.checkpoint;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.fragment.base.BaseFragment;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.service.LineItemQuantityService;
import com.aldaria.driver.core.service.OrderService;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;

@ContentView(R.layout.fragment_list_view)
public class CheckpointOrderFragment extends BaseFragment {
    @Inject LineItemQuantityService lineItemQuantityService;
    @Inject CheckpointOrderDialog orderDialog;
    @Inject OrderService orderService;

    private ListView list;

    private CheckpointAdapter<OrderViewDefinition> adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, null);
        list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(onListItemClick);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lineItemQuantityService.createLineItemQuantities();
        reload();
    }

    @Override
    public void onDestroyView() {
        this.list.setAdapter(null);
        super.onDestroyView();
    }

    private final AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Disabled so further taps cannot open the dialog again while it is showing; the
            // dismiss and cancel listeners turn it back on.
            list.setEnabled(false);
            // Removes the single injected dialog from the fragment manager and runs the removal at
            // once, so that show below can add it again.
            removePreviousFragments();
            // The listeners are attached on every tap, just before the dialog is shown.
            orderDialog.setOnDismissListener(onDismissListener);
            orderDialog.setOnCancelListener(onCancelListener);
            Order order = adapter.getItem(position).getContent();
            orderDialog.setOrder(order);
            orderDialog.show(getFragmentManager(), "");
        }
    };

    private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            // The reload is skipped during removal, but the list is re-enabled in either case.
            if (!isRemoving()) {
                reload();
            }
            list.setEnabled(true);
        }
    };

    private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            if (!isRemoving()) {
                reload();
            }
            list.setEnabled(true);
        }
    };

    private void removePreviousFragments() {
        if (orderDialog != null) {
            getFragmentManager().beginTransaction().remove(orderDialog).commit();
            getFragmentManager().executePendingTransactions();
        }
    }

    public void reload() {
        // In blind mode no orders are fetched and the list is emptied.
        List<Order> pendingOrders = Collections.emptyList();

        if (!CheckpointUtil.isCheckpointBlind()) {
            pendingOrders = orderService.getAllOrdersWithPendingItems();
            // Each pending order's stop is refreshed through the service before the rows are
            // built.
            for (Order order : pendingOrders) {
                orderService.refreshStopOnOrder(order);
            }
        }

        List<OrderViewDefinition> orderViewDefinitions = OrderViewDefinition.toOrderViewDefinition(pendingOrders);

        // Without an attached activity the old adapter is kept and set again.
        if (getActivity() != null) {
            adapter = new CheckpointAdapter<OrderViewDefinition>(getActivity(), orderViewDefinitions);
        }
        list.setAdapter(adapter);
    }
}
