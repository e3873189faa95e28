/*
 * Pairs a menu entry's image and text views, and defines the menu codes, each tied to a dotted
 * string key.
 */
package com.aldaria.android.adapter.row;

import android.widget.ImageView;
import android.widget.TextView;

public class WindowMenuItem {

	private ImageView image;
	private TextView text;
	
	public ImageView getImage()
	{
		return image;
	}
	public void setImage(ImageView image)
	{
		this.image = image;
	}
	public TextView getText()
	{
		return text;
	}
	public void setText(TextView text)
	{
		this.text = text;
	}
	/**
	 * getValue exposes each constant's dotted key, not its name, so renaming a constant leaves its
	 * key unchanged.
	 */
	public enum MenuCode{
		CHANGE_SERVER("menu.configure.server"),
		WORK_TIME_CONTROL("hos.label"),
		START_DUTY("hos.startWorkTime"),
		END_DUTY("hos.endWorkTime"),
		LUNCH("hos.lunch"),
		BREAK("hos.break"),
		START_DRIVING("hos.startDriving"),
		END_DRIVING("hos.endDriving"),
		LOAD_ROUTE("menu.load.route"),
		ROUTE_PREVIEW("menu.route.preview"),
		HOS_LOG("hos.log");
		private String value = null;
		
		private MenuCode(String value){
			this.value = value;
		}
		public String getValue()
		{
			return value;
		}
	}
	
}
