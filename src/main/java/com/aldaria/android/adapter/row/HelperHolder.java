/*
 * Holds a text view and a remove icon for one list row as public fields.
 */
package com.aldaria.android.adapter.row;

import android.widget.ImageView;
import android.widget.TextView;

public class HelperHolder {
	public TextView textView;
	public ImageView removeView;
}
