/*
 * Keeps one checked flag. setChecked changes it only when the value really changes, then refreshes
 * the drawable state and pushes the flag to checkable descendants. onCreateDrawableState reserves
 * one extra slot and merges state_checked into it when the layout is checked.
 */
package com.aldaria.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout that a ListView in a choice mode can check. The checked state is added to the
 * drawable state, so a state-list background shows it, and it is passed on to checkable children.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping equal values avoids a redraw and a walk over the children each time a list
        // binds the row again.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            setCheckedOnChildren(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because mergeDrawableStates writes into the given array and
        // needs room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private static void setCheckedOnChildren(ViewGroup parent, boolean checked) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A checkable child is set and not descended into; a plain ViewGroup is searched
            // recursively.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setCheckedOnChildren((ViewGroup) child, checked);
            }
        }
    }
}
