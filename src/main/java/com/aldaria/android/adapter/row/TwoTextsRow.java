/*
 * Plain holder with getters and setters for two TextView references; it does nothing with them
 * itself.
 */
package com.aldaria.android.adapter.row;

import android.widget.TextView;

/**
 * Holder for a row with two text views; the caller looks the views up and sets them.
 */
public class TwoTextsRow {

	private TextView text1;
	private TextView text2;

	public TextView getText1() {
		return text1;
	}

	public void setText1(TextView text1) {
		this.text1 = text1;
	}

	public TextView getText2() {
		return text2;
	}

	public void setText2(TextView text2) {
		this.text2 = text2;
	}
}
