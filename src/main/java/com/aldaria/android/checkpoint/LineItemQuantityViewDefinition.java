/*
 * List row for one line-item quantity, showing its pending quantity and SKU description, plus the
 * action that opens an item dialog for it. toLineItemQuantityViewDefinition wraps each quantity in
 * its own row, in input order. A default click shows a new item dialog, and that dialog's
 * dismissal or cancellation is passed on to the callback given with the click.
 */
package com.aldaria.android.checkpoint;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class LineItemQuantityViewDefinition extends ViewDefinition<LineItemQuantity> {
    /**
     * Set on each default click; the dialog listeners forward to whichever callback is stored when
     * the dialog closes.
     */
    private OnDialogDismiss onDialogDismiss;

    /**
     * Dismiss and cancel both map to the same OnDialogDismiss callback, so callers handle a single
     * event.
     */
    private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (onDialogDismiss != null) {
                onDialogDismiss.onDismiss();
            }
        }
    };

    private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (onDialogDismiss != null) {
                onDialogDismiss.onDismiss();
            }
        }
    };

    public LineItemQuantityViewDefinition(LineItemQuantity content) {
        super(content);
    }

    @Override
    void initView(View inflatedView, LineItemQuantity viewContent) {
        TextView lineItemQuantity = (TextView) inflatedView.findViewById(R.id.listItemQuantity);
        TextView skuDescription = (TextView) inflatedView.findViewById(R.id.listItemDescription);

        lineItemQuantity.setText(NumberUtils.formatDouble(viewContent.getPendingQuantity()));
        skuDescription.setText(viewContent.getSku().getDescription());

        // The quantity is hidden in partial and blind modes; only the description stays visible.
        if (CheckpointUtil.isCheckpointVisible() == false) {
            lineItemQuantity.setVisibility(View.GONE);
        }
    }

    @Override
    View InflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.list_item_quantity, null);
    }

    public static List<LineItemQuantityViewDefinition> toLineItemQuantityViewDefinition(List<LineItemQuantity> lineItemQuantities) {
        List<LineItemQuantityViewDefinition> lineItemQuantityViewDefinitions = new ArrayList<LineItemQuantityViewDefinition>();

        // An empty input gives an empty list; otherwise there is one row per element.
        for (LineItemQuantity box : lineItemQuantities) {
            LineItemQuantityViewDefinition definition = new LineItemQuantityViewDefinition(box);
            lineItemQuantityViewDefinitions.add(definition);
        }

        return lineItemQuantityViewDefinitions;
    }

    @Override
    protected void performDefaultActionClick(FragmentManager manager, OnDialogDismiss onDialogDismiss) {
        super.performDefaultActionClick(manager, onDialogDismiss);

        // A fresh dialog is created on each click, rather than a shared injected instance.
        CheckpointItemDialog itemDialog = new CheckpointItemDialog();
        itemDialog.setLineItemQuantity(getContent());
        itemDialog.setOnCancelListener(onCancelListener);
        itemDialog.setOnDismissListener(onDismissListener);
        itemDialog.show(manager, "");
        // Stored right after show is called; the listeners read it only when the dialog later
        // closes.
        this.onDialogDismiss = onDialogDismiss;
    }
}
