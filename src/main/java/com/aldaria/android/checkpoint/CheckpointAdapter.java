/*
 * Feeds a ListView from a list of ViewDefinitions. Each row is inflated by its own definition and
 * then filled from that definition's content, so the adapter needs no knowledge of any row type.
 */
package com.aldaria.android.checkpoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class CheckpointAdapter<T extends ViewDefinition> extends BaseAdapter {

	private List<T> definitions;

	private LayoutInflater inflater;

	/**
	 * The raw List is stored unchecked; its elements are assumed to be of type T.
	 */
	public CheckpointAdapter(Context context, List definitions) {
		this.definitions = definitions;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * This method can be used to change the model content at any time.
	 */
	public void setContent(List<T> definitions) {
		this.definitions = definitions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return definitions.size();
	}

	@Override
	public T getItem(int position) {
		return definitions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so click handlers here rely on position rather than id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewDefinition viewDefinition = definitions.get(position);
		// convertView is ignored, so a new row view is inflated on every call.
		View view = viewDefinition.InflateView(inflater);
		viewDefinition.initView(view, viewDefinition.getContent());

		return view;
	}

}
