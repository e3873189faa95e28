/*
 * Shows the boxes that still have pending items, and opens the injected CheckpointBoxDialog when
 * one is clicked. The same dialog instance is reused: its listeners are set once in onViewCreated,
 * and each click gives it a new box. Closing the dialog triggers reload, which queries the boxes
 * again and replaces the adapter.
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
import com.aldaria.driver.core.domain.Box;
import com.aldaria.driver.core.service.LineItemQuantityService;

import java.util.Collections;
import java.util.List;

public class CheckpointBoxFragment extends BaseFragment {

	private CheckpointAdapter<BoxViewDefinition> adapter;
	@Inject LineItemQuantityService lineItemQuantityService;

	private ListView list;
	
	/**
	 * This is a single instance shared by every click, so it has to be removed before it can be
	 * shown again.
	 */
	@Inject CheckpointBoxDialog boxDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_checkpoint_box, null);
		
		list = (ListView) view.findViewById(R.id.checkpoint_item_list);
		list.setOnItemClickListener(onListItemClick);
		
		return view;
	}
	
	/**
	 * In blind checkpoint mode, the list is deliberately left empty. This method requires list to
	 * have been set by onCreateView, which runs before onActivityCreated calls it.
	 */
	public void reload() {
		List<Box> pendingBoxes = Collections.emptyList();
		
		if (!CheckpointUtil.isCheckpointBlind()) {
			pendingBoxes = lineItemQuantityService.getAllBoxesWithPendingItems();
		}
		
		List<BoxViewDefinition> listViewDefinition = BoxViewDefinition.toBoxViewDefinition(pendingBoxes);
		if (getActivity() != null)
			adapter = new CheckpointAdapter<BoxViewDefinition>(getActivity(), listViewDefinition);
		
		list.setAdapter(adapter);
		
	}

	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {  
		super.onActivityCreated(savedInstanceState);

		reload();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		boxDialog.setOnDismissListener(this.onDismissListener);
		boxDialog.setOnCancelListener(this.onCancelListener);
	}
	
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This removes the shared dialog if it is still attached from an earlier click, before
			// it is shown again.
			removePreviousFragments();
			
			// The item is looked up by position in the current adapter, which reload replaces.
			BoxViewDefinition def = adapter.getItem(position);
			boxDialog.setBox(def.getContent());
			boxDialog.show(getFragmentManager(), "");
		}
	};
	
	private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface di) {
			// This skips the reload while the fragment is being torn down, when its views and
			// activity may already be gone.
			if( !isRemoving())
				reload();
			
		}
	};
	
	private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface di) {
			if( !isRemoving())
				reload();
		}
	};

	private void removePreviousFragments () {
			if (boxDialog != null && boxDialog.isAdded())
				boxDialog.removeFragment();
	}
}
