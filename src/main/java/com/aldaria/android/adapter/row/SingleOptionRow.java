/*
 * Holds the checkable option view of a single-choice row, found once by id so
 * DefaultSingleBaseAdapter can reuse it across recycled rows.
 */
package com.aldaria.android.adapter.row;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.aldaria.android.R;

public class SingleOptionRow {
	
	private CheckedTextView option;
	private TextView textView;
	
	/**
	 * Leaves both views null, so getOption returns null on such an instance.
	 */
	public SingleOptionRow(){}
	public SingleOptionRow(View view){
		option = (CheckedTextView)view.findViewById(R.id.holder_option);
		textView = (TextView) view.findViewById(android.R.id.text2);
	}
	public CheckedTextView getOption() {
		return option;
	}
}
