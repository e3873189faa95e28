/*
 * Mutable holder for a row's action-type, last-try and error-message text views. Unlike the other
 * row classes it looks up nothing itself, so callers must set each view before reading it.
 */
package com.aldaria.android.adapter.row;

import android.widget.TextView;

public class TableRow {
	
	private TextView actionType;
	private TextView lastTry;
	private TextView errorMessage;
	
	public TextView getActionType()
	{
		return actionType;
	}
	public void setActionType(TextView actionType)
	{
		this.actionType = actionType;
	}
	public TextView getLastTry()
	{
		return lastTry;
	}
	public void setLastTry(TextView lastTry)
	{
		this.lastTry = lastTry;
	}
	public TextView getErrorMessage()
	{
		return errorMessage;
	}
	public void setErrorMessage(TextView errorMessage)
	{
		this.errorMessage = errorMessage;
	}
	
}
