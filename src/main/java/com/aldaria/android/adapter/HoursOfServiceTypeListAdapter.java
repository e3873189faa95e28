/*
 * Single-choice list of hours-of-service types that starts out empty, shows each type's
 * description as the option text, and uses the type's id as the row id.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.HoursOfServiceType;

import java.util.Collections;

public class HoursOfServiceTypeListAdapter extends DefaultSingleBaseAdapter<HoursOfServiceType> {

	public HoursOfServiceTypeListAdapter(Context context) {
		super(context, Collections.<HoursOfServiceType>emptyList());
	}

	@Override
	protected void fillRow(SingleOptionRow singleOptionRow, HoursOfServiceType hoursOfServiceType) {
		singleOptionRow.getOption().setText(hoursOfServiceType.getDescription());
	}

	@Override
	public long getItemId(int position) {
		// A null item gives row id 0 instead of throwing.
		HoursOfServiceType group = getItem(position);

		return group == null ? 0 : group.getId().intValue();
	}
}
