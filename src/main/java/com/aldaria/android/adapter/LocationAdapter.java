/*
 * Plain list adapter that shows each location's key and description in a two-text row. setList
 * must be called before the list is drawn, because getCount, getItem and getItemId read the list
 * directly. getView inflates a row only when no recycled view is given, keeps the row's
 * TwoTextsRow in the view tag, and refills both texts on every call.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.adapter.row.TwoTextsRow;
import com.aldaria.driver.core.domain.Location;

import java.util.List;

public class LocationAdapter extends BaseAdapter {
	private List<Location> locations;

	private LayoutInflater inflater;

	/**
	 * Stores the caller's list as it is, without copying it and without calling for a refresh.
	 */
	public void setList(List<Location> locations) {
		this.locations = locations;
	}

	public LocationAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return locations.get(position).getId().intValue();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		TwoTextsRow row;

		if (view == null) {
			view = inflater.inflate(R.layout.location_row_item, null);

			row = getRow(view);

			view.setTag(row);
		} else {
			row = (TwoTextsRow) view.getTag();
		}

		fillRow(row, locations.get(position));

		return view;
	}

	private void fillRow(TwoTextsRow row, Location location) {
		row.getText1().setText(location.getKey());
		row.getText2().setText(location.getDescription());
	}

	/**
	 * Looks up the two text views once for each inflated row. The key goes into text1 and the
	 * description into text2.
	 */
	private TwoTextsRow getRow(View view) {
		TwoTextsRow row = new TwoTextsRow();
		row.setText1((TextView) view.findViewById(R.id.location_key));
		row.setText2((TextView) view.findViewById(R.id.location_description));

		return row;
	}
}
