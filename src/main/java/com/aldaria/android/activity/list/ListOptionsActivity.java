/*
 * Lets the user pick one code from a list chosen by the KEY extra: cancel codes, return or
 * redelivery undeliverable codes, or short reason codes. The adapter and title are rebuilt on
 * every onResume, and an empty list shows a key-specific toast and closes the screen. On confirm,
 * the chosen item's id goes back to the caller as the ID extra with RESULT_OK.
 */
package com.aldaria.android.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseSingleListOptionActivity;
import com.aldaria.android.adapter.CancelCodeAdapter;
import com.aldaria.android.adapter.ReasonCodeAdapter;
import com.aldaria.android.adapter.UndeliverableAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.service.CancelCodeService;
import com.aldaria.driver.core.service.ReasonCodeService;
import com.aldaria.driver.core.service.UndeliverableCodeService;

public class ListOptionsActivity extends BaseSingleListOptionActivity {

	@Inject CancelCodeService cancelCodeService;
	@Inject ReasonCodeService reasonCodeService;
	@Inject UndeliverableCodeService undeliverableCodeService;
	private BaseAdapter adapter = null;
	private String stopKey;

	@Override
	public void onResume(){
		super.onResume();


		// When extras exist, key.equals is called directly, so the KEY extra must be present.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			String key = bundle.getString(BundleHelper.KEY.getValue());

			if (key.equals(BundleHelper.CANCEL_CODE.getValue())){
				adapter = new CancelCodeAdapter(this, cancelCodeService.getOrderlyReasons());
				setTitle(i18N.get("general.cancelCode"));
			} else if (key.equals(BundleHelper.UNDELIVERABLE.getValue())){
				adapter = new UndeliverableAdapter(this, undeliverableCodeService.getReturnUndeliverableCodes());
				setTitle(i18N.get("general.reasonCode"));
			} else if (key.equals(BundleHelper.REDELIVERY.getValue())){
				adapter = new UndeliverableAdapter(this, undeliverableCodeService.getRedeliveryUndeliverableCodes());
				setTitle(i18N.get("general.reasonCode"));
			} else if (key.equals(BundleHelper.REASON_CODE_SHORT.getValue())){
				adapter = new ReasonCodeAdapter(this, reasonCodeService.getShortReasonCodes());
				setTitle(i18N.get("general.reasonCode"));
			}

			if (adapter.isEmpty()){
				// The message key is "options.empty." followed by the KEY value, so each list type
				// can have its own empty text.
				this.toastManager.showLong(i18N.get("options.empty." + key));
				this.finish();
			} else {
				inject(adapter);
				listView.setAdapter(adapter);
			}
		}
	}

	protected void extractParamsFromIntent() {
		super.extractParamsFromIntent();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			stopKey = bundle.getString(BundleHelper.STOP_KEY.getValue());
		}
	}

	@Override
	protected void onConfirm() {
		// Confirm does nothing until a row is selected.
		if (isSelectedItem()) {
			selectOption(selectedItem);
		}
	}

	private void selectOption(Integer selectedItem) {

		// selectedItem is the list position tracked by the base class; the adapter's long item id
		// is narrowed to int for the result.
		Integer optionSelectedId = (int) adapter.getItemId(selectedItem);

		Intent i = new Intent();
		i.putExtra(BundleHelper.ID.getValue(), optionSelectedId);

		setResult(RESULT_OK, i);
		finish();
	}

	protected String getStopKey() {
		return stopKey;
	}
}
