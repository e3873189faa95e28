/*
 * Dialog where the user types a consignee name or picks one of the names StopService lists for a
 * stop. Confirming passes the trimmed name to an OnConsigneeSelected callback and dismisses the
 * dialog. setStop() has to be called before the dialog is created, because onCreate() loads the
 * list for that stop. onCreate() inflates the layout, wires the listeners, fills the list and sets
 * localized texts. It then taps the text field after a short delay to open the keyboard. The
 * confirm button tracks whether the field holds non-blank text, and choosing a list entry copies
 * its name into the field.
 */
package com.aldaria.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.driver.core.domain.LocationConsignee;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.StopService;

import java.util.ArrayList;
import java.util.List;

public class LocationConsigneeDialog extends AlertDialog {

	/**
	 * Delay before the simulated tap, giving the dialog time to appear.
	 */
	private static final int KEYBOARD_DELAY_MILLIS = 200;

	@Inject
	StopService stopService;

	@Inject
	I18N i18N;

	/**
	 * May be null; confirming still dismisses the dialog.
	 */
	private OnConsigneeSelected onConsigneeSelected;

	private Button confirmButton;
	private EditText consigneeField;
	private ListView consigneeList;
	private ArrayAdapter<String> consigneeAdapter;
	private Stop stop;
	private TextView consigneesRegisteredLabel;
	private TextView title;

	@Inject
	public LocationConsigneeDialog(Context context) {
		super(context);
	}

	public LocationConsigneeDialog(Context context, int theme) {
		super(context, theme);
	}

	public LocationConsigneeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing these window flags lets the text field take focus and show the soft keyboard
		// inside the dialog.
		enableKeyboard();
		// setupViews() must run first, since every later step uses the views it finds.
		setupViews();
		setListeners();
		setupConsignees();
		setResources();
		focusOnEditText();
	}

    private void enableKeyboard() {
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

	// Simulates a tap on the field so the soft keyboard opens
	private void focusOnEditText() {
		// The Handler binds to the looper of the calling thread, here the UI thread running
		// onCreate().
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// A down event followed by an up event at (0,0), both with the current uptime, act
				// as one tap on the field.
				consigneeField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				consigneeField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, KEYBOARD_DELAY_MILLIS);
	}

	private void setupViews() {
		setContentView(R.layout.dialog_consignee_location);
		confirmButton = (Button) findViewById(R.id.button_dialog_location_consignee);
		consigneeField = (EditText) findViewById(R.id.consigneeName);
		consigneeList = (ListView) findViewById(R.id.consigneeList);
		title = (TextView) findViewById(R.id.titleText);
		consigneesRegisteredLabel = (TextView) findViewById(R.id.labelConsigneesRegistered);

		// Starts disabled. It is enabled by non-blank text or by a non-empty consignee list.
		confirmButton.setEnabled(false);
	}

	private void setListeners() {
		confirmButton.setOnClickListener(onClickConfirm);
		consigneeField.addTextChangedListener(consigneeTextWatcher);
		consigneeList.setOnItemClickListener(onItemClickListener);
	}

	private void setupConsignees() {
		List<LocationConsignee> consignees = stopService.getLocationConsignees(stop);
		validateConsigneeViews(consignees);
		consigneeAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_list_item_1, getConsigneeNames(consignees));
		consigneeList.setAdapter(consigneeAdapter);
	}

	private void setResources() {
		confirmButton.setText(i18N.get("general.button.ok"));
		consigneeField.setHint(i18N.get("consignee.hint"));
		consigneesRegisteredLabel.setText(i18N.get("consignee.available.label"));
		title.setText(i18N.get("consignee.prompt"));
	}

	private void validateConsigneeViews(List<LocationConsignee> consignees) {
		// With no consignees, the list and its label are hidden. With some, confirm is enabled at
		// once even though the field is still empty, until the watcher updates it on the next text
		// change.
		if (consignees.isEmpty()) {
			toggleConsigneeList(false);
		} else {
			toggleConfirmButton(true);
		}
	}

	private View.OnClickListener onClickConfirm = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The reported name is trimmed, so "  Dock 4 " becomes "Dock 4".
			if (onConsigneeSelected != null) {
				onConsigneeSelected.onConsigneeSelected(getConsigneeName());
			}
			dismiss();
		}
	};

	public interface OnConsigneeSelected {

		void onConsigneeSelected(String consigneeName);
	}

	public void setOnConsigneeSelected(OnConsigneeSelected onConsigneeSelected) {
		this.onConsigneeSelected = onConsigneeSelected;
	}

	private TextWatcher consigneeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only text counts as empty, so "   " disables confirm.
			if (!s.toString().trim().isEmpty()) {
				toggleConfirmButton(true);
			} else {
				toggleConfirmButton(false);
			}
		}
	};

	private void toggleConfirmButton(boolean enabled) {
		confirmButton.setEnabled(enabled);
	}

	private String getConsigneeName() {
		return consigneeField.getText().toString().trim();
	}

	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// setText fires the text watcher, so a picked name enables confirm.
			consigneeField.setText(consigneeAdapter.getItem(position));
		}
	};

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	private List<String> getConsigneeNames(List<LocationConsignee> consignees) {
		List<String> names = new ArrayList<String>();
		// Names keep the order of the service's list, so adapter positions match the consignees.
		for (LocationConsignee consignee : consignees) {
			names.add(consignee.getName());
		}
		return names;
	}

	private void toggleConsigneeList(boolean enabled) {
		if (enabled) {
			consigneesRegisteredLabel.setVisibility(View.VISIBLE);
			consigneeList.setVisibility(View.VISIBLE);
		} else {
			consigneesRegisteredLabel.setVisibility(View.GONE);
			consigneeList.setVisibility(View.GONE);
		}
	}
}
