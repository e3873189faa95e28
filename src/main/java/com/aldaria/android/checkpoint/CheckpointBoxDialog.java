/*
 * Dialog that lists the pending line items of one box and lets the user mark the whole box as
 * checked. setBox must be called before the dialog is shown, because both the title and the item
 * query read the box key. createView loads the items into boxItems, and the check button later
 * broadcasts an update for each of them. When the configured detail level is ORDER, only cancel is
 * offered.
 */
package com.aldaria.android.checkpoint;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.driver.core.domain.Box;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.CheckpointItemService;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.LineItemQuantityService;

import java.util.Collections;
import java.util.List;

public class CheckpointBoxDialog extends CheckpointGenericDialog {

	@Inject I18N i18N;
	@Inject LayoutInflater inflater;
	@Inject LineItemQuantityService lineItemQuantityService;
	@Inject CheckpointItemService checkpointItemService;
	@Inject ConfigurationService configurationService;
	
	private CheckpointAdapter adapter;
	
	private Box box;
	private List<LineItemQuantity> boxItems;

	@Override
	public String setTitle() {
		
		// This throws if setBox has not been called, so callers set the box before show.
		return i18N.get("checkpoint.box.title", (Object) box.getBoxKey());
	}
	
	@Override
	public View createView() {

		View view = inflater.inflate(R.layout.view_checkpoint_box, null);

		ListView itemList = (ListView) view.findViewById(R.id.list);

		Button checkItemsButton = (Button) view.findViewById(R.id.checkItemsButton);
		checkItemsButton.setText(i18N.get("checkpoint.check.items"));		
		checkItemsButton.setOnClickListener(onClickCheckBox);
		
		// Hide the check button if the detail level is ORDER.
		if(configurationService.getConfiguration().getDetailLevel() == DetailLevel.ORDER) {
			checkItemsButton.setVisibility(View.GONE);
		}
		
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setText(i18N.get("general.button.cancel"));
		cancelButton.setOnClickListener(onClickCancel);

		boxItems = Collections.emptyList();
		
		// The items are fetched once, when the view is built. The check button later broadcasts
		// exactly this list, even though the data may have changed in the meantime.
		boxItems = lineItemQuantityService.getTotalPendingLineItemQuantityByBoxKey(box.getBoxKey());
		
		List<LineItemQuantityViewDefinition> items = LineItemQuantityViewDefinition.toLineItemQuantityViewDefinition(boxItems);
		
		// Without an activity, the adapter keeps its previous value, which may be null, and the
		// list is given that value.
		if (getActivity() != null)
			adapter = new CheckpointAdapter<LineItemQuantityViewDefinition>(getActivity(), items);

		itemList.setAdapter(adapter);
		
		return view;
	}
	
	private View.OnClickListener onClickCancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// This guard makes cancel a no-op when the dialog is not currently on screen.
			if (getDialog() != null && getDialog().isShowing())
				getDialog().dismiss();
		}
	};
	
	private View.OnClickListener onClickCheckBox = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			// Check the box.
			lineItemQuantityService.updateItemsFromBox(box.getBoxKey());
			
			// Broadcast information about every item in the box.
			for (LineItemQuantity lineItemQuantity : boxItems) {
				checkpointItemService.sendCheckpointItemUpdate(lineItemQuantity.getSku().getId().intValue());
			}
			
			// Dismissing fires whatever dismiss listener the caller installed, which is how the
			// box list learns that it should reload.
			dismiss();
			
		}
	};
	
	public void setBox(Box box) {
		this.box = box;
	}
}
