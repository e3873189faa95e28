/*
 * Caches the event-type and event-time text views of one log row, found once by id so an adapter
 * can refill them when the row is recycled.
 */
package com.aldaria.android.adapter.row;

import android.view.View;
import android.widget.TextView;

import com.aldaria.android.R;

public class HoursOfServiceLogRow
{
	private TextView eventType;
	private TextView eventTime;

	public HoursOfServiceLogRow(View view)
	{
		eventTime = (TextView) view.findViewById(R.id.eventTime);
		eventType = (TextView) view.findViewById(R.id.eventType);
	}

	public TextView getEventType()
	{
		return eventType;
	}

	public TextView getEventTime()
	{
		return eventTime;
	}

}
