/*
 * Shows the pending line-item quantities of a checkpoint in a list and opens the injected item
 * dialog for a tapped row. onCreateView builds the list and onViewCreated wires the dialog's
 * dismiss and cancel listeners. onActivityCreated asks the service to create the quantities before
 * the first reload. Each time the dialog is dismissed or cancelled, the list is rebuilt from the
 * service unless the fragment is being removed.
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
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.service.LineItemQuantityService;

import java.util.Collections;
import java.util.List;

public class CheckpointLineItemFragment extends BaseFragment {
    @Inject LineItemQuantityService lineItemQuantityService;
    @Inject CheckpointItemDialog itemDialog;

    private ListView list;
    private CheckpointAdapter adapter;

    private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            // Skipped while the fragment is being removed, so a dialog closing during teardown
            // does not rebuild a list that is going away.
            if (!isRemoving()) {
                reload();
            }

        }
    };

    private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            if (!isRemoving()) {
                reload();
            }
        }
    };

    private final AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The same injected dialog instance is reused for every row, so any earlier showing is
            // removed before it is shown again.
            removePreviousDialogs();
            itemDialog.setLineItemQuantity(((LineItemQuantityViewDefinition) adapter.getItem(position)).getContent());
            itemDialog.show(getFragmentManager(), "");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Creates the quantity records before reload reads them; onCreateView has already run by
        // this point, so list is set.
        lineItemQuantityService.createLineItemQuantities();
        reload();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, null);
        list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(this.onListClick);
        return view;
    }

    public void reload() {
        // In blind checkpoint mode the service is not queried and the list shows no rows.
        List<LineItemQuantity> items = Collections.emptyList();

        if (!CheckpointUtil.isCheckpointBlind()) {
            items = lineItemQuantityService.getTotalPendingLineItemsQuantities();
        }

        // Without an attached activity no new adapter is built, and the list is given whichever
        // adapter was set before.
        if (getActivity() != null) {
            adapter = new CheckpointAdapter<LineItemQuantityViewDefinition>(getActivity(), LineItemQuantityViewDefinition.toLineItemQuantityViewDefinition(items));
        }


        list.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemDialog.setOnDismissListener(onDismissListener);
        itemDialog.setOnCancelListener(onCancelListener);
    }

    private void removePreviousDialogs() {
        if (itemDialog != null && itemDialog.isAdded()) {
            itemDialog.removeFragment();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the list before the view is destroyed.
        this.list.setAdapter(null);
        super.onDestroyView();
    }
}
