/*
 * Shows one order as a list row and opens a detail dialog for it when its default action fires.
 * initView fills a row created by InflateView with the order number, its stop's location key and
 * description, and the planned size when checkpoints are visible. performDefaultActionClick stores
 * the fragment manager and callback in fields, which the two dialog listeners later read to notify
 * the caller and remove the dialog fragment. toOrderViewDefinition wraps a list of orders one by
 * one, keeping their order.
 */
package com.aldaria.android.checkpoint;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderViewDefinition extends ViewDefinition<Order> {

    private CheckpointOrderDialog orderDialog;
    private OnDialogDismiss onDialogDismiss;
    private FragmentManager fragmentManager;

    public OrderViewDefinition(Order order) {
        super(order);
    }

    /**
     * Precondition: the order must have a stop and that stop a location, or reading the location
     * throws a NullPointerException.
     */
    @Override
    void initView(View view, Order order) {
        TextView orderNumberLabel = (TextView) view.findViewById(R.id.orderNumberLabel);
        orderNumberLabel.setText(order.getNumber());

        TextView orderSizeLabel = (TextView) view.findViewById(R.id.orderSizeLabel);
        Location location = order.getStop().getLocation();

        TextView locationNumber = (TextView) view.findViewById(R.id.locationNumberLabel);
        locationNumber.setText(location.getKey());

        TextView locationDescription = (TextView) view.findViewById(R.id.locationNameLabel);
        locationDescription.setText(location.getDescription());

        // When checkpoints are hidden the size label is never set, so it keeps whatever text the
        // layout gives it.
        if (CheckpointUtil.isCheckpointVisible()) {
            orderSizeLabel.setText(NumberUtils.formatDouble(order.getPlannedSize1()));
        }

    }

    @Override
    View InflateView(LayoutInflater inflater) {
        // A null parent means the row's root layout parameters from the XML are not applied at
        // inflation time.
        return inflater.inflate(R.layout.order_item, null);
    }

    /**
     * Builds a new list of the same size; an empty input gives an empty list, and a null list
     * throws when iterated.
     */
    public static List<OrderViewDefinition> toOrderViewDefinition( List<Order> orders ){
        List<OrderViewDefinition> definitions = new ArrayList<OrderViewDefinition>();
        for( Order order : orders ){
            OrderViewDefinition definition = new OrderViewDefinition(order);
            definitions.add( definition );
        }
        return definitions;
    }

    /**
     * Must run before either listener fires, because both read fragmentManager and orderDialog
     * from these fields. Each call builds a fresh dialog and overwrites the earlier references.
     */
    protected void performDefaultActionClick(FragmentManager manager, OnDialogDismiss onDialogDismiss){
        this.onDialogDismiss = onDialogDismiss;
        this.fragmentManager = manager;
        orderDialog = new CheckpointOrderDialog();
        orderDialog.setOnCancelListener(onCancelListener);
        orderDialog.setOnDismissListener(onDismissListener);
        orderDialog.setOrder(getContent());
        orderDialog.show(manager, "");
    }

    /**
     * Notifies the caller first, then removes the dialog fragment and runs pending transactions at
     * once so the removal is complete before control returns.
     */
    private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if( onDialogDismiss != null ) onDialogDismiss.onDismiss();
            fragmentManager.beginTransaction().remove(orderDialog).commit();
            fragmentManager.executePendingTransactions();
        }
    };

    /**
     * Same steps as the dismiss listener, so cancelling and dismissing end the same way for the
     * caller.
     */
    private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if( onDialogDismiss != null ) onDialogDismiss.onDismiss();
            fragmentManager.beginTransaction().remove(orderDialog).commit();
            fragmentManager.executePendingTransactions();
        }
    };

}
