/*
 * Stateless helpers: openKeyboard and closeKeyboard go through the activity's InputMethodManager,
 * and setListViewHeightBasedOnChildren measures every adapter row itself to fix a list's height to
 * its full content.
 */
package com.aldaria.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Helpers for the soft keyboard and for list views placed inside scrolling layouts.
 */
public class UiUtil {

    /**
     * Shows the soft keyboard for the activity's focused view, and keeps it shown when the focus
     * arrives later, as with a search view that is still being built.
     */
    public void openKeyboard(Activity activity) {
        // The mode stays on the window, so the keyboard is asked for whenever the window gets
        // input focus, not only now.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            getInputMethodManager(activity).showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the soft keyboard of the activity's window, whichever view has the focus.
     */
    public void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still carries the window's token, which is all
        // hideSoftInputFromWindow needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        // Flags of 0 hide the keyboard however it was shown.
        getInputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so a list inside a scroll view
     * shows every row. Call it again after the adapter's content changes; a list without an
     * adapter is left as it is.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Before the first layout the list has no width yet, and rows are measured unbounded.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An unspecified height lets each row report its full natural height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Padding counts once for the whole list.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int position = 0; position < adapter.getCount(); position++) {
            // A fresh row each time: some adapters keep one holder for the last row they created.
            View row = adapter.getView(position, null, listView);
            // A row created without a parent may have no layout params; it gets the full-width,
            // wrap-content ones a list row has.
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(widthSpec, heightSpec);
            totalHeight += row.getMeasuredHeight();
        }

        // n rows need n - 1 dividers; for 3 rows of 48 px and a divider of 2 px the total is 144 +
        // 4 = 148, plus padding.
        if (adapter.getCount() > 1) {
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list that is not yet in a parent has no params, so new ones are made at full width.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private InputMethodManager getInputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
