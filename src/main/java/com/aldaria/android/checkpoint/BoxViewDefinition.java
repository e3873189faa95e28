/*
 * Wraps a Box as a list row that shows the box key and, when clicked, opens a CheckpointBoxDialog
 * for that box. toBoxViewDefinition builds rows from a list of boxes. performDefaultActionClick
 * stores the caller's OnDialogDismiss before showing the dialog, so that dismissing or cancelling
 * the dialog calls it back.
 */
package com.aldaria.android.checkpoint;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.driver.core.domain.Box;

import java.util.ArrayList;
import java.util.List;

public class BoxViewDefinition extends ViewDefinition<Box> {

	/**
	 * Assigned on every default click and read by both dialog listeners below; while it is null,
	 * closing a dialog notifies no one.
	 */
	private OnDialogDismiss onDialogDismiss;
	
	public BoxViewDefinition(Box content) {
		super(content);
	}

	@Override
	void initView(View inflatedView, Box viewContent) {
		final TextView itemQuantity = (TextView) inflatedView.findViewById(R.id.itemQuantity);
		itemQuantity.setText(viewContent.getBoxKey());
	}
		
	@Override
	View InflateView(LayoutInflater inflater) {
		// With a null parent and attachToRoot false, the row is returned unattached, so the
		// adapter can hand it straight to the ListView.
		return inflater.inflate(R.layout.list_item_checkpoint_box, null, false);
	}
	
	
	/**
	 * Makes one definition per box, keeping the input order; an empty list gives an empty list.
	 */
	public static List<BoxViewDefinition> toBoxViewDefinition(List<Box> boxList) {
		List<BoxViewDefinition> boxViewDefinitions = new ArrayList<BoxViewDefinition>();
		for (Box box : boxList) {
			BoxViewDefinition boxViewDefinition = new BoxViewDefinition(box);
			boxViewDefinitions.add(boxViewDefinition);
		}
		
		return boxViewDefinitions;
	}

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

	
	@Override
	protected void performDefaultActionClick(FragmentManager fragmentManager, OnDialogDismiss onDialogDismiss) {
		// The callback is stored before the dialog exists, so the listeners can always see it.
		// Each click creates and shows a fresh dialog.
		this.onDialogDismiss = onDialogDismiss;
		CheckpointBoxDialog checkpointBoxDialog = new CheckpointBoxDialog();
		checkpointBoxDialog.setOnCancelListener(this.onCancelListener);
		checkpointBoxDialog.setOnDismissListener(this.onDismissListener);
		checkpointBoxDialog.setBox(getContent());
		checkpointBoxDialog.show(fragmentManager, "");
	}

}
