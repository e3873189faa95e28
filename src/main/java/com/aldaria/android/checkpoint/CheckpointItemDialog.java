/*
 * Dialog for checking one line item quantity. setLineItemQuantity must be called before it is
 * shown. The user either types a quantity or, after tapping the checked-value area, steps the
 * checked count up and down. On confirm, the newly checked amount is subtracted from the pending
 * quantity, and the item is then saved and broadcast. In visible mode, the planned and remaining
 * quantities are shown, the input is prefilled with the pending quantity, and entries above the
 * pending quantity are rejected. In blind mode, only the current checked count is shown.
 */
package com.aldaria.android.checkpoint;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.util.ToastManager;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.CheckpointItemService;
import com.aldaria.driver.core.service.LineItemQuantityService;
import com.aldaria.driver.core.util.NumberUtils;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

public class CheckpointItemDialog extends CheckpointGenericDialog {

	/**
	 * This is the tolerance for comparing doubles: differences smaller than 0.01 count as equal.
	 */
	private static final double THRESHOLD = 0.01;

	@Inject I18N i18N;
	@Inject LayoutInflater inflater;
	@Inject LineItemQuantityService lineItemQuantityService;
	@Inject CheckpointItemService checkpointItemService;
	@Inject ToastManager toastManager;

	private EditText quantityInput;
	private TextView remainingQuantity;
	private TextView quantityInputLabel;
	private View addQuantityArea;
	private View subtractQuantityArea;
	
	// Maps the actual quantity being checked.
	private LineItemQuantity lineItemQuantity;
	
	/**
	 * This is true while the +/- controls are shown. It decides whether confirm reads the stepped
	 * value or parses the text field.
	 */
	private boolean editing;
	
	// Checked quantity when the dialog was opened.
	private double initialCheckedQuantity;
	
	@Override	
	public String setTitle() {
		
		return i18N.get("checkpoint.item.dialog.title", getLineItemQuantity().getSku().getId());
	}
	
	@Override
	public View createView() {
		
		View view = inflater.inflate(R.layout.view_checkpoint_item, null);
		
		TextView skuDescription = (TextView) view.findViewById(R.id.skuDescription);
		skuDescription.setText(lineItemQuantity.getSku().getDescription());
		
		TextView plannedQuantity = (TextView) view.findViewById(R.id.plannedQuantity);		
		plannedQuantity.setText(i18N.get("checkpoint.planned.quantity.label", (Object) NumberUtils.formatDouble(lineItemQuantity.getTotalQuantity())));
		
		remainingQuantity = (TextView) view.findViewById(R.id.remaining);
		remainingQuantity.setText(i18N.get("checkpoint.remaining.quantity.label", (Object) NumberUtils.formatDouble(lineItemQuantity.getPendingQuantity())));
		
		quantityInput = (EditText) view.findViewById(R.id.quantityInput);
		quantityInput.setOnFocusChangeListener(onFocusChangeListener);
		quantityInput.setHint(i18N.get("checkpoint.checked.items.hint"));

		Button confirmCheckedItems = (Button) view.findViewById(R.id.confirmCheckedItems);
		confirmCheckedItems.setText(i18N.get("checkpoint.check.items"));
		confirmCheckedItems.setOnClickListener(onClickConfirmCheckedItems);

		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setText(i18N.get("general.button.cancel"));
		cancelButton.setOnClickListener(onClickCancel);
		
		quantityInputLabel = (TextView) view.findViewById(R.id.quantity_input_label);
		quantityInputLabel.setText(i18N.get("checkpoint.checked.items.value", (Object) NumberUtils.formatDouble(lineItemQuantity.getCheckedQuantity())));
		// This snapshot lets confirm in editing mode work out how much was added in this dialog.
		initialCheckedQuantity = lineItemQuantity.getCheckedQuantity();
		
		TextView editIndicator = (TextView) view.findViewById(R.id.edit_quantity_indicator);
		
		View inputQuantityArea = view.findViewById(R.id.checked_value_area);
		inputQuantityArea.setOnClickListener(onClickQuantityInputArea);
		
		addQuantityArea = view.findViewById(R.id.add_quantity_area);
		addQuantityArea.setOnClickListener(onClickAddQuantity);
		
		subtractQuantityArea = view.findViewById(R.id.subtract_quantity_area);
		subtractQuantityArea.setOnClickListener(onClickSubtractQuantity);
		
		// The dialog always opens in typing mode with the +/- controls hidden, which matches
		// editing being false.
		toggleQuantityInput(false);

		if (!CheckpointUtil.isCheckpointVisible()) {
			remainingQuantity.setVisibility(View.GONE);
			plannedQuantity.setVisibility(View.GONE);
		} else {
			quantityInput.setText(NumberUtils.formatDouble(getLineItemQuantity().getPendingQuantity()));
			
			quantityInputLabel.setVisibility(View.GONE);
			editIndicator.setVisibility(View.GONE);
		}
		
		view.setBackgroundColor(Color.WHITE);
		
		return view;
	}
	
	private void toggleQuantityInput(boolean value) {
		if (value) {
			addQuantityArea.setVisibility(View.VISIBLE);
			subtractQuantityArea.setVisibility(View.VISIBLE);
		} else {
			addQuantityArea.setVisibility(View.GONE);
			subtractQuantityArea.setVisibility(View.GONE);
		}
	}
	
	private final View.OnClickListener onClickQuantityInputArea = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
			if (editing) {
				toggleQuantityInput(false);
				editing = false;
			} else {
				toggleQuantityInput(true);
				editing = true; 
			}
		}
	};
	
	private final View.OnClickListener onClickCancel  = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			dismiss();
		}
	};
	
	private final View.OnClickListener onClickAddQuantity  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The stepped value is written straight into the shared LineItemQuantity, before
			// confirm. Cancel only dismisses.
			double checkedValue = getLineItemQuantity().getCheckedQuantity() + 1;
			getLineItemQuantity().setCheckedQuantity(checkedValue);
			quantityInputLabel.setText("Checked Quantity : " + checkedValue);
		}
	};
	
	private final View.OnClickListener onClickSubtractQuantity  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		
			double checkedValue = getLineItemQuantity().getCheckedQuantity();
			
			// At exactly zero, the user sees a toast and the value is left unchanged.
			if( checkedValue == 0d) {
				toastManager.showLong("Can't check negative value");
			} else {
				checkedValue = checkedValue - 1; 
				getLineItemQuantity().setCheckedQuantity(checkedValue);
				quantityInputLabel.setText("Checked Quantity : " + checkedValue);
			}
		}
	};

	private final View.OnClickListener onClickConfirmCheckedItems = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The current value of checked items.
			double inputValue;
			
			// In editing mode, the value already adjusted by +/- is used. Otherwise the typed text
			// must parse as a double, or a toast is shown and nothing changes.
			if (editing) {
				inputValue = getLineItemQuantity().getCheckedQuantity();
			} else {
				String input = quantityInput.getText().toString().trim();
				
				if (!isValidInput(input)) {
					toastManager.showLong(i18N.get("checkpoint.invalid.quantity"));
					return;
				}
				inputValue = Double.parseDouble(quantityInput.getText().toString());
			}
			
			// Quantity newly checked in this dialog.
			double pendingDelta = editing ? inputValue - initialCheckedQuantity : inputValue;
			
			// Check if the user entered more than what is pending.
			if (CheckpointUtil.isCheckpointVisible()
					&& validateInputValue(getLineItemQuantity().getPendingQuantity(),pendingDelta)) {
				
				// This rejection only happens in visible mode. In blind mode, any amount is
				// accepted, and pending can drop below zero.
				toastManager.showLong(i18N.get("checkpoint.check.over.planned"));
				
			} else {				
				
				// For example, with pending 5 and a delta of 3, pending becomes 2; with a delta of
				// 4.995, it becomes 0, because the difference is under THRESHOLD.
				getLineItemQuantity().setPendingQuantity(
						getPlannedQuantity(getLineItemQuantity().getPendingQuantity(),
								pendingDelta));

				// In typing mode, the typed value replaces the checked count rather than being
				// added to it.
				getLineItemQuantity().setCheckedQuantity(inputValue);
				remainingQuantity.setText(i18N.get("checkpoint.remaining.quantity.label", (Object) String.valueOf(getLineItemQuantity().getPendingQuantity())));
				
				try {
					// A failed update is only logged; the broadcast and dismiss still run, so the
					// screen shows the local change.
					lineItemQuantityService.update(getLineItemQuantity());
				} catch (MonetException e) {
					Ln.e(e);
				}
				
				// Broadcast information about this item.
				checkpointItemService.sendCheckpointItemUpdate(getLineItemQuantity().getSku().getId().intValue());
				
				dismiss();
				
			}
		}
	};
	
	private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}			
		}
	};
	
	/**
	 * This returns pending minus the delta, snapped to 0 when the two are within THRESHOLD of each
	 * other.
	 */
	private double getPlannedQuantity(double pendingQuantity, double inputValue) {
		
		if (Math.abs(pendingQuantity - inputValue) < THRESHOLD) {
			return 0d;
		} else {
			return pendingQuantity - inputValue;
		}
	}
	
	/**
	 * A true result means the input exceeds pending by at least THRESHOLD. For example, pending 2
	 * with input 3 gives diff -1, so true; pending 2 with input 2.005 gives diff -0.005, so false.
	 */
	private boolean validateInputValue(double pendingQuantity, double inputValue) {
		double diff = pendingQuantity - inputValue;
		
		if (diff < 0d && !(Math.abs(diff) < THRESHOLD)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * This accepts any non-empty string that Double.parseDouble can parse, including negative
	 * values.
	 */
	public boolean isValidInput(String input) {
		
		if (StringUtil.isEmpty(input)) {
			return false;
		}
		try {
			Double.parseDouble(input);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	public LineItemQuantity getLineItemQuantity() {
		return lineItemQuantity;
	}

	public void setLineItemQuantity(LineItemQuantity lineItemQuantity) {
		this.lineItemQuantity = lineItemQuantity;
	}

}
