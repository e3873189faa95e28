/*
 * Supplies a list adapter over a swappable list where each row is one checkable option. getView
 * inflates the row layout only when no recycled view is given, caches a SingleOptionRow holder in
 * the view's tag, then hands the holder and the item to the subclass's fillRow and the optional
 * toggleRow hook. Subclasses decide how items are drawn and checked, while this class handles
 * counting, lookup and view reuse.
 */
package com.aldaria.android.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldaria.android.R;
import com.aldaria.android.adapter.row.SingleOptionRow;

import java.util.List;

public abstract class DefaultSingleBaseAdapter<ItemType> extends BaseAdapter {

	protected List<ItemType> list;
	protected final LayoutInflater inflate;

	public DefaultSingleBaseAdapter(Context context, List<ItemType> list) {
		this.list = list;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Swaps the backing list; nothing here calls notifyDataSetChanged, so the caller must do so
	 * before the list view redraws.
	 */
	public void setListProvider(List<ItemType> listProvider){
		this.list = listProvider;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the adapter can be attached before any data exists.
		return list != null ? list.size() : 0;
	}

	@Override
	public ItemType getItem(int position) {
		return list != null && !list.isEmpty() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup group) {
		SingleOptionRow holder;
		// A null row means there is no recycled view, so a new one is inflated and its holder
		// cached in the tag; a recycled row reuses that holder and skips the findViewById lookups.
		if(row == null){
			row = inflateView();
			holder = getOptionRow(row);
			row.setTag(holder);
		}else{
			holder = (SingleOptionRow)row.getTag();
		}
		// Stores the row position on the option view under a fixed key, so code that holds only
		// that view can read back which item it belongs to.
		holder.getOption().setTag(2131493122, position);
		fillRow(holder, list.get(position));
		toggleRow(holder, position);
		
		return row;
	}
	
	protected SingleOptionRow getOptionRow(View view){
		return new SingleOptionRow(view);
	}

	protected abstract void fillRow(SingleOptionRow holder, ItemType item);
	protected void toggleRow(SingleOptionRow holder, int position){};
	
	protected View inflateView()
	{
		return inflate.inflate(R.layout.layout_single_option_view, null);
	}

}
